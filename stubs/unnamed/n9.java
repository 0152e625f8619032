/*
 * Stand-in for media3's DefaultAnalyticsCollector (not served by any registry here): f is the set
 * of analytics listeners and h the handler its work runs on; a b1 of kind 5 posted on h releases it.
 */
package unnamed;

import android.os.Looper;

public final class n9 {
    public final bl f;
    public final tz h;

    public n9(Looper looper) {
        this.f = new bl(looper, null);
        this.h = new tz(looper, null);
    }
}
