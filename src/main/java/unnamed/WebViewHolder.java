/*
 * Owns at most one WebView placed in an activity's container, plus a main-thread handler for work
 * scheduled around it; destroyWebView is the teardown path.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.brironex.tv.TvActivity;

/**
 * Holds a WebView shown inside a container of a {@link TvActivity}.
 */
public final class WebViewHolder {

    public final TvActivity activity;
    public final ViewGroup container;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WebView webView;
    public long timestamp;
    public String url;

    public WebViewHolder(TvActivity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    /**
     * Cancels pending callbacks, then removes and destroys the WebView, if any.
     */
    public void destroyWebView() {
        // Clearing every pending callback first keeps queued work from reaching the view after it
        // is destroyed.
        mainHandler.removeCallbacksAndMessages(null);
        WebView wv = webView;
        if (wv != null) {
            // Clearing the field before teardown makes a second call do nothing.
            webView = null;
            container.removeView(wv);
            wv.stopLoading();
            wv.destroy();
        }
    }

}
