/*
 * Stand-in for media3's DefaultBandwidthMeter (not served by any registry here): keeps the context
 * and the initial bitrate estimates by network type, and the listeners it would tell; removeEventListener
 * removes one.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DefaultBandwidthMeter {
    public final Context context;
    public final HashMap initialBitrateEstimates;
    public final CopyOnWriteArrayList<Object> eventListeners = new CopyOnWriteArrayList<>();

    public DefaultBandwidthMeter(Context context, HashMap initialBitrateEstimates) {
        this.context = context;
        this.initialBitrateEstimates = initialBitrateEstimates;
    }

    public void removeEventListener(Object listener) {
        eventListeners.remove(listener);
    }
}
