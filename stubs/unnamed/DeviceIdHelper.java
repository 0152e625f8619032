/*
 * Stand-in for media3's helper that follows the context's device id (not served by any registry
 * here): holds the context weakly, and the DeviceIdListener registered with
 * it.
 */
package unnamed;

import android.content.Context;

import java.lang.ref.WeakReference;

public final class DeviceIdHelper {
    public final Object contextReference;
    public final Object listener;

    public DeviceIdHelper(Context context) {
        this.contextReference = new WeakReference<>(context);
        DeviceIdListener listener = new DeviceIdListener();
        this.listener = listener;
        context.registerDeviceIdChangeListener(context.getMainExecutor(), listener);
    }
}
