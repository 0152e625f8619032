/*
 * Runs one of three page actions chosen by kind. Kind 11 reads the text of a document the user
 * picked (request 41) through the ContentResolver, off the UI thread, and hands it to the page's
 * window.brironexFile; kinds 12 and 21 evaluate their script in the activity's WebView and must
 * run on the UI thread.
 */
package unnamed;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;

import org.json.JSONObject;

import app.brironex.WebPlayerActivity;

public final class ActionRunnable implements Runnable {
    public final WebPlayerActivity activity;
    /** A Uri for kind 11, the script for kinds 12 and 21. */
    public final Object payload;
    public final byte kind;

    public ActionRunnable(WebPlayerActivity activity, Object payload, byte kind) {
        this.activity = activity;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 11 -> {
                Uri uri = (Uri) payload;
                try {
                    String text = WebPlayerActivity.readAll(activity.getContentResolver().openInputStream(uri));
                    // showMessage evaluates the script on the UI thread
                    activity.showMessage("window.brironexFile && window.brironexFile("
                            + JSONObject.quote(text) + ")");
                } catch (IOException | RuntimeException e) {
                    Log.w("BrironexGuard", "could not read " + uri + ": " + e);
                }
            }
            case 12, 21 -> activity.webView.evaluateJavascript((String) payload, null);
        }
    }
}
