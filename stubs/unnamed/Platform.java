/*
 * Stand-in for the device facts of media3's Util (not served by any registry here): init reads the
 * SDK level of the platform running the code.
 */
package unnamed;

import android.os.Build;

public final class Platform {
    public static volatile int sdkInt;

    public static void init() {
        sdkInt = Build.VERSION.SDK_INT;
    }
}
