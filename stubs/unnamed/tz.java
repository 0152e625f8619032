/*
 * Stand-in for media3's HandlerWrapper (not served by any registry here): a Handler on a looper.
 * d(task) posts, e() drops everything pending, b(what, obj) makes a message whose b() sends it.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class tz {
    public final Handler a;

    public tz(Looper looper, Handler.Callback callback) {
        this.a = new Handler(looper, callback);
    }

    public void d(Runnable task) {
        a.post(task);
    }

    public void e() {
        a.removeCallbacksAndMessages(null);
    }

    public HandlerMessage b(int what, Object obj) {
        return new HandlerMessage(a.obtainMessage(what, obj));
    }
}
