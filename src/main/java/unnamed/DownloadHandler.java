/*
 * Download listener of the main WebView: downloads are refused, only logged.
 */
package unnamed;

import android.util.Log;
import android.webkit.DownloadListener;

public final class DownloadHandler implements DownloadListener {
    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Log.w("BrironexGuard", "blocked download " + url);
    }
}
