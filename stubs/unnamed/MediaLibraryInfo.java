/*
 * Stand-in for media3's MediaLibraryInfo (not served by any registry here): registerModule(name)
 * registers a module once; registeredModulesString lists the registered modules for the release log.
 */
package unnamed;

import java.util.HashSet;

public final class MediaLibraryInfo {
    public static final HashSet<String> registeredModules = new HashSet<>();
    public static String registeredModulesString = "media3.common";

    static {
        registeredModules.add(registeredModulesString);
    }

    public static synchronized void registerModule(String name) {
        if (registeredModules.add(name)) {
            registeredModulesString = registeredModulesString + ", " + name;
        }
    }
}
