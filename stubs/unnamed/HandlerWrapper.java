/*
 * Stand-in for media3's HandlerWrapper (not served by any registry here): a Handler on a looper.
 * post(task) posts, removeCallbacksAndMessages() drops everything pending, obtainMessage(what,
 * obj) makes a message whose sendToTarget() sends it.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class HandlerWrapper {
    public final Handler handler;

    public HandlerWrapper(Looper looper, Handler.Callback callback) {
        this.handler = new Handler(looper, callback);
    }

    public void post(Runnable task) {
        handler.post(task);
    }

    public void removeCallbacksAndMessages() {
        handler.removeCallbacksAndMessages(null);
    }

    public HandlerMessage obtainMessage(int what, Object obj) {
        return new HandlerMessage(handler.obtainMessage(what, obj));
    }
}
