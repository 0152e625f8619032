/*
 * Turns what the page and its frames reveal into native playback of the armed title. activate
 * arms it for a title key; while armed, the main WebView's requests come in through trackRequest
 * (server frames are remembered as the source, the first stream request is taken), g= pages are
 * resolved by ResolveTask in the hidden host, and named streams come in through start. A stream
 * is recorded, made a SourceRequest on the worker pool, and played on the main thread if its key
 * is still the armed one. stop disarms.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import app.brironex.tv.TvActivity;

import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class Loader {
    public final TvActivity activity;
    public final ExecutorService executor;
    public final LoaderFactory factory;
    /** The armed title; null while stopped. */
    public volatile String key;
    /** The last server frame seen for the armed title, "" before one is seen; null while stopped. */
    public volatile String sourceUrl;
    /** The stream taken for the armed title, null before one is. */
    public String streamUrl;

    public Loader(TvActivity activity, ExecutorService executor, LoaderFactory factory) {
        this.activity = activity;
        this.executor = executor;
        this.factory = factory;
    }

    /** "https://host[:port]" of a URL, or null. */
    public static String originOf(String url) {
        try {
            URI uri = new URI(url);
            if (uri.getScheme() == null || uri.getHost() == null) return null;
            return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() < 0 ? "" : ":" + uri.getPort());
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized void activate(String key) {
        this.key = key;
        this.sourceUrl = "";
        this.streamUrl = null;
    }

    public String activeKey() {
        return key;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public synchronized void stop() {
        key = null;
        sourceUrl = null;
        streamUrl = null;
    }

    /**
     * A request of the page while armed. A playlist (.m3u8, .mpd) or a media request that is not
     * a segment is the stream; an HTML request is a server frame, kept as the source.
     */
    public void trackRequest(String url, Map<String, String> headers, boolean isMedia) {
        if (key == null) return;
        String path = url.split("[?#]", 2)[0].toLowerCase(Locale.ROOT);
        if (path.endsWith(".m3u8") || path.endsWith(".mpd")
                || isMedia && !path.matches(".*\\.(ts|m4s|m4a|aac|vtt)$")) {
            // The native player asks as the frame did: its origin and the WebView's user agent.
            start(url, activity.headersFor(originOf(TvActivity.headerValue("Referer", headers))), false);
            return;
        }
        String accept = TvActivity.headerValue("Accept", headers);
        if (accept != null && accept.contains("text/html")) sourceUrl = url;
    }

    /**
     * Plays url for the armed title. A stream found by tracking (named false) is taken only if
     * none was yet; a named one (true) replaces it.
     */
    public void start(String url, Map<String, String> headers, boolean named) {
        String key;
        synchronized (this) {
            key = this.key;
            if (key == null || url == null || streamUrl != null && !named) return;
            streamUrl = url;
        }
        Log.i("BrironexTV", "stream for " + key + ": " + url);
        PlayState state = activity.playState;
        // TvActivity's LANG_ORIGINAL (1) when the page wants the original audio, else
        // LANG_UNDECIDED (3): whether the stream has Hindi is told at its first frame.
        int language = "original".equals(state.languages) ? 1 : 3;
        executor.execute(() -> {
            SourceRequest request = factory.create(state.title, url, new HashMap<String, String>(headers), language);
            activity.mainHandler.post(() -> play(key, request));
        });
    }

    /** Main thread: shows the player and starts the request, if key is still the armed title. */
    public void play(String key, SourceRequest request) {
        if (!key.equals(this.key)) return;
        TvActivity tv = activity;
        PlayState state = tv.playState;
        if (tv.playing && tv.currentStream != null) {
            // Kept so that a Hindi stream failing before its first frame can go back to it.
            tv.nextKey = tv.currentKey;
            tv.nextStream = tv.currentStream;
            tv.lastSeenAt = tv.player.getPositionMs();
            if (key.equals(tv.selectedTitle) || key.equals(tv.probedTitle)) {
                // The same title in another language goes on from where it is.
                state = new PlayState(state.title, state.subtitle, state.languages, tv.lastSeenAt, state.items,
                        state.serverIndex, state.resumed, state.extras);
                tv.playState = state;
            }
        }
        tv.lastSource = request.url;
        tv.currentKey = key;
        tv.currentStream = request;
        tv.preferredLanguage = request.preferredLanguage;
        tv.playerContainer.setVisibility(View.VISIBLE);
        tv.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PlayerController controller = tv.playerController;
        controller.bind(tv.player, state);
        controller.setStatus(tv.statusLabel());
        controller.loadingText.setText("Loading\u2026");
        controller.loadingView.setVisibility(View.VISIBLE);
        controller.showOverlay();
        tv.player.startPlayback(request, state);
    }
}
