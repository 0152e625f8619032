/*
 * Stand-in for media3's Log (not served by any registry here): C logs info, n0 a warning.
 */
package unnamed;

import android.util.Log;

public final class t3 {
    public static void C(String tag, String message) {
        Log.i(tag, message);
    }

    public static void n0(String tag, String message) {
        Log.w(tag, message);
    }
}
