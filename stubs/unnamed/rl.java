/*
 * Stand-in for media3's helper that follows the context's device id (not served by any registry
 * here): e holds the context weakly, f is the ot registered with it.
 */
package unnamed;

import android.content.Context;

import java.lang.ref.WeakReference;

public final class rl {
    public final Object e;
    public final Object f;

    public rl(Context context) {
        this.e = new WeakReference<>(context);
        ot listener = new ot();
        this.f = listener;
        context.registerDeviceIdChangeListener(context.getMainExecutor(), listener);
    }
}
