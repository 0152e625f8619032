/*
 * Asks the page in the hidden host for its media every 700 ms until it answers (the callback has
 * a URL) or 25 s have passed since the page was opened; then the hidden page is closed.
 */
package unnamed;

import android.util.Log;
import android.webkit.WebView;

public final class LoadTask implements Runnable {
    /** First <video>/<source> address, else the first playlist the page requested, else "". */
    public static final String MEDIA_SCRIPT =
            "(function(){var m=document.querySelectorAll('video,video source,source');" +
            "for(var i=0;i<m.length;i++){var s=m[i].currentSrc||m[i].src;if(/^https?:/.test(s))return s;}" +
            "var r=performance.getEntriesByType('resource');" +
            "for(var j=0;j<r.length;j++){if(/\\.(m3u8|mpd)(\\?|#|$)/i.test(r[j].name))return r[j].name;}" +
            "return '';})()";

    public final WebViewHolder host;
    public final PendingCallback callback;

    public LoadTask(WebViewHolder host, PendingCallback callback) {
        this.host = host;
        this.callback = callback;
    }

    @Override
    public void run() {
        WebView webView = host.webView;
        if (webView == null) return;
        if (callback.found != null) {
            host.destroyWebView();
            return;
        }
        if (System.currentTimeMillis() - host.timestamp >= 25000L) {
            Log.w("BrironexTV", "no media found on " + host.url);
            host.destroyWebView();
            return;
        }
        webView.evaluateJavascript(MEDIA_SCRIPT, callback);
        host.mainHandler.postDelayed(this, 700L);
    }
}
