/*
 * Receives the page's answer to window.brironexBack(). Only "false" (the page had nothing to go
 * back to) counts: a second such back within two seconds leaves the app, the first one only says
 * so (lastBackTime keeps its time).
 */
package unnamed;

import android.webkit.ValueCallback;
import android.widget.Toast;

import app.brironex.WebPlayerActivity;

public final class JsResultCallback implements ValueCallback<String> {
    public final WebPlayerActivity activity;

    public JsResultCallback(WebPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceiveValue(String value) {
        if (!"false".equals(value)) return;
        long now = System.currentTimeMillis();
        if (now - activity.lastBackTime < 2000L) {
            activity.finish();
            return;
        }
        activity.lastBackTime = now;
        Toast.makeText(activity, "Press back again to leave", Toast.LENGTH_SHORT).show();
    }
}
