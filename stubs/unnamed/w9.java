/*
 * Stand-in for media3's DefaultBandwidthMeter (not served by any registry here): keeps the context
 * and the initial bitrate estimates by network type, and the listeners it would tell; b(listener)
 * removes one.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class w9 {
    public final Context c;
    public final HashMap e;
    public final CopyOnWriteArrayList<Object> f = new CopyOnWriteArrayList<>();

    public w9(Context context, HashMap initialBitrateEstimates) {
        this.c = context;
        this.e = initialBitrateEstimates;
    }

    public void b(Object listener) {
        f.remove(listener);
    }
}
