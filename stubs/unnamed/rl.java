/*
 * Stand-in for media3's helper that follows the context's device id (not served by any registry
 * here): e holds the context weakly, f is the ot registered with it, c the device id now.
 */
package unnamed;

import android.content.Context;

import java.lang.ref.WeakReference;

public final class rl {
    public final Object e;
    public final Object f;
    public int c;

    public rl(Context context) {
        this.e = new WeakReference<>(context);
        ot listener = new ot(this);
        this.f = listener;
        this.c = context.getDeviceId();
        context.registerDeviceIdChangeListener(context.getMainExecutor(), listener);
    }
}
