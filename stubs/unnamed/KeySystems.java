/*
 * Stand-in for media3's DRM scheme registry (not served by any registry here): the key systems
 * registered in this process; register adds the default one.
 */
package unnamed;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class KeySystems {
    public static final Set<String> registered = ConcurrentHashMap.newKeySet();

    /** Whether the default key system was not registered yet. */
    public boolean register() {
        return registered.add(Identifiers.DEFAULT);
    }
}
