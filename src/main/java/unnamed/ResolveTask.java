/*
 * Main thread: a frame of the armed title asked for a g= page; it is opened in the hidden host for
 * the armed title. Streams found there are asked for with the origin of the frame that asked
 * (its Referer), or else of the loader's source frame.
 */
package unnamed;

import java.util.Map;

import app.brironex.tv.TvActivity;

public final class ResolveTask implements Runnable {
    public final TvActivity activity;
    public final String pageUrl;
    public final String source;
    public final Map<String, String> headers;

    public ResolveTask(TvActivity activity, String pageUrl, String source, Map<String, String> headers) {
        this.activity = activity;
        this.pageUrl = pageUrl;
        this.source = source;
        this.headers = headers;
    }

    @Override
    public void run() {
        String frame = TvActivity.headerValue("Referer", headers);
        String referer = frame == null ? null : Loader.originOf(frame);
        if (referer == null && source != null) referer = Loader.originOf(source);
        activity.openInHiddenHost(pageUrl, activity.loader.activeKey(), referer);
    }
}
