/*
 * Stand-in for media3's MediaLibraryInfo (not served by any registry here): a(name) registers a
 * module once; b lists the registered modules for the release log.
 */
package unnamed;

import java.util.HashSet;

public final class jo {
    public static final HashSet<String> a = new HashSet<>();
    public static String b = "media3.common";

    static {
        a.add(b);
    }

    public static synchronized void a(String name) {
        if (a.add(name)) {
            b = b + ", " + name;
        }
    }
}
