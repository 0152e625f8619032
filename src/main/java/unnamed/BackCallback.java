/*
 * Back gesture/key of API 33+ (OnBackInvokedDispatcher): takes the same path as onBackPressed.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

import app.brironex.WebPlayerActivity;

public final class BackCallback implements OnBackInvokedCallback {
    public final WebPlayerActivity activity;

    public BackCallback(WebPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackInvoked() {
        activity.onBackPressed();
    }
}
