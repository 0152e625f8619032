/*
 * Chrome client of the main WebView: a page's fullscreen video is laid over the window as
 * customView (hideCustomView takes it down), and every JavaScript dialog is refused through
 * WebPlayerActivity.blockDialog.
 */
package unnamed;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.brironex.WebPlayerActivity;

/**
 * Registered on the WebView, which calls these methods for the page's fullscreen and dialog
 * requests.
 */
public final class WebChromeClientImpl extends WebChromeClient {
    public final WebPlayerActivity activity;

    public WebChromeClientImpl(WebPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // one fullscreen view at a time
        if (activity.customView != null) {
            // Ends the second request at once, and the view that is already shown stays.
            callback.onCustomViewHidden();
            return;
        }
        // Both are kept on the activity so hideCustomView can later remove this view and answer
        // the callback.
        activity.customView = view;
        activity.customViewCallback = callback;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Landscape in either direction, following the sensor, while the video is fullscreen.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    public final void onHideCustomView() {
        activity.hideCustomView();
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        WebPlayerActivity.blockDialog("alert", url, message, result);
        // True tells the WebView the dialog is handled here, so it draws none of its own. The same
        // holds for the three methods below.
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        WebPlayerActivity.blockDialog("confirm", url, message, result);
        return true;
    }

    @Override
    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        WebPlayerActivity.blockDialog("prompt", url, message, result);
        return true;
    }

    @Override
    public final boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        WebPlayerActivity.blockDialog("beforeunload", url, message, result);
        return true;
    }
}
