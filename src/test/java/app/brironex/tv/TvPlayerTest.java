/*
 * Checks how the TV activity turns streams into playback and drives its player screen. A sub-frame
 * .m3u8 request plays only for an armed title, and a frame URL carrying a g= page opens that page
 * in a hidden web host whose answer is played. Remote keys seek, pause and end playback, and the
 * overlay switches picture size, audio track and server. Requests go through the WebView client to
 * AppTest's local server, whose recorded requests the referer helper searches.
 */
package app.brironex.tv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.widget.Button;
import java.net.URLEncoder;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import unnamed.PlayerController;

/** The loader, the player screen and its remote keys. */
public class TvPlayerTest extends AppTest {
    /**
     * MIME type given to the served playlists.
     */
    static final String HLS = "application/vnd.apple.mpegurl";
    static final Map<String, String> REF = Map.of("Referer", "https://frame.example/p");

    /**
     * Hands url to the WebView client as a sub-frame request coming from the frame page.
     */
    WebResourceResponse sub(String url) {
        return tv.webView.getWebViewClient().shouldInterceptRequest(tv.webView, TvStart.request(url, false, REF));
    }

    /**
     * Referer header of the last recorded request for path; fails when there is none.
     */
    String referer(String path) {
        return asked.stream().filter(e -> e.getKey().equals(path)).reduce((a, b) -> b).get().getValue().getFirst("Referer");
    }

    @Test
    public void loaderPlaysStreamsFoundInFrames() throws Exception {
        String base = serve();
        for (String p : new String[] {"/a.m3u8", "/b.m3u8", "/g.m3u8"})
            replies.put(p, Reply.of(200, HLS, "#EXTM3U\n#EXTINF:60,\na.ts\n"));
        String gUrl = "https://frame.example/e?g=" + URLEncoder.encode(base + "h.html", "UTF-8");
        launch(null);
        // Not armed: the stream is seen but the player stays hidden.
        sub(base + "a.m3u8");
        pump(200);
        assertEquals(View.GONE, tv.playerContainer.getVisibility());

        // A g= page that never answers is closed 25 s (of its own clock) after it opened.
        call("arm", "k0", "{}");
        // The frame URL is answered with 204, and its decoded g= page, base h.html, is loaded in
        // the hidden host.
        assertEquals(204, sub(gUrl).getStatusCode());
        pump(0);
        assertEquals(base + "h.html", shadowOf(tv.hiddenWebHost.webView).getLastLoadedUrl());
        pump(800);
        assertNotNull(tv.hiddenWebHost.webView);
        // Ageing the timestamp lets the close happen without waiting in real time.
        tv.hiddenWebHost.timestamp -= 25000;
        until(() -> tv.hiddenWebHost.webView == null);

        call("arm", "k1", "{}");
        sub(base + "a.m3u8");
        until(() -> tv.playing);
        assertEquals("k1", tv.currentKey);
        // The stream is fetched with the frame's origin as Referer, not its full URL.
        assertEquals("https://frame.example/", referer("/a.m3u8"));
        // A second stream found while one plays does not replace it.
        sub(base + "b.m3u8");
        pump(200);
        assertEquals(base + "a.m3u8", tv.currentStream.url);

        call("arm", "k2", "{}");
        assertEquals(204, sub(gUrl).getStatusCode());
        until(() -> tv.hiddenWebHost.webView != null
                && shadowOf(tv.hiddenWebHost.webView).getLastEvaluatedJavascriptCallback() != null);
        ValueCallback<String> answer = shadowOf(tv.hiddenWebHost.webView).getLastEvaluatedJavascriptCallback();
        // An empty string answer is ignored; the quoted URL that follows is played under k2.
        answer.onReceiveValue("\"\"");
        answer.onReceiveValue(JSONObject.quote(base + "g.m3u8"));
        until(() -> "k2".equals(tv.currentKey) && asked.stream().anyMatch(e -> e.getKey().equals("/g.m3u8")));
        // The title that was playing, k1, moves to nextKey.
        assertEquals("k1", tv.nextKey);
        assertEquals("https://frame.example/", referer("/g.m3u8"));
        // The hidden host closes once its stream was found.
        until(() -> tv.hiddenWebHost.webView == null);
    }

    @Test
    public void remoteKeysSeekAndStopCloses() throws Exception {
        String base = serve();
        replies.put("/m.m3u8", Reply.of(200, HLS, "#EXTM3U\n#EXTINF:600,\na.ts\n"));
        launch(base + "m.m3u8");
        until(() -> tv.playing);
        assertEquals("Test stream", tv.playState.title);
        PlayerController pc = tv.playerController;
        start.key("MEDIA_PLAY_PAUSE", 0);
        assertFalse(tv.player.isPlaying());
        long p0 = tv.player.getPositionMs();
        // BACK here leaves the overlay hidden and the player visible.
        start.key("BACK", 0);
        assertFalse(pc.overlayShown);
        assertEquals(View.VISIBLE, tv.playerContainer.getVisibility());
        // With repeat count 16 one right press moves 470 s; left and rewind at count 0 then move
        // back 40 s in total, to p0 + 430000 ms.
        start.key("DPAD_RIGHT", 16);
        assertEquals(p0 + 470000, tv.player.getPositionMs());
        start.key("DPAD_LEFT", 0);
        start.key("MEDIA_REWIND", 0);
        assertEquals(p0 + 430000, tv.player.getPositionMs());
        // Fast forward stops at the 600 s duration, 600000 ms.
        start.key("MEDIA_FAST_FORWARD", 5);
        assertEquals(600000, tv.player.getPositionMs());
        // Play at the end reports brironexTvEnded to the page.
        start.key("MEDIA_PLAY_PAUSE", 0);
        pump(0);
        assertTrue(saw("brironexTvEnded()"));

        // Stopping the activity reports progress and close in whole seconds, 600 of 600, hides the
        // player and releases the inner player.
        controller.pause().stop();
        pump(0);
        assertTrue(saw("brironexTvProgress(600,600)"));
        assertTrue(saw("brironexTvClosed(600,600)"));
        assertEquals(View.GONE, tv.playerContainer.getVisibility());
        assertNull(tv.player.player);
    }

    @Test
    public void playerScreenPictureAudioServerAndBack() throws Exception {
        String base = serve();
        replies.put("/v.m3u8", Reply.of(200, HLS, "#EXTM3U\n"
                + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",LANGUAGE=\"en\",NAME=\"English\",DEFAULT=YES,URI=\"en.m3u8\"\n"
                + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",LANGUAGE=\"hi\",NAME=\"Hindi\",CHANNELS=\"6\",URI=\"hi.m3u8\"\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=1,RESOLUTION=1280x720,AUDIO=\"a\"\nv.m3u8\n"));
        launch(base + "v.m3u8");
        until(() -> tv.playing && tv.surfaceView.getLayoutParams().width > 0);
        PlayerController pc = tv.playerController;
        // DPAD_UP shows the overlay; its fifth child is the button row.
        start.key("DPAD_UP", 0);
        ViewGroup buttons = (ViewGroup) pc.overlay.getChildAt(4);
        // First size: the full container width with a lower height.
        int w = tv.playerContainer.getWidth(), h = tv.playerContainer.getHeight();
        ViewGroup.LayoutParams lp = tv.surfaceView.getLayoutParams();
        assertEquals(w, lp.width);
        assertTrue(lp.height < h);
        // Button 0 cycles the picture: next full height with a wider surface, then exactly the
        // container size, stored as frame 2 in the brironex_tv preferences.
        buttons.getChildAt(0).performClick();
        lp = tv.surfaceView.getLayoutParams();
        assertTrue(lp.width > w);
        assertEquals(h, lp.height);
        buttons.getChildAt(0).performClick();
        lp = tv.surfaceView.getLayoutParams();
        assertEquals(w, lp.width);
        assertEquals(h, lp.height);
        assertEquals(2, tv.getSharedPreferences("brironex_tv", 0).getInt("frame", -1));

        buttons.getChildAt(1).performClick();
        // The default English track has a check mark; CHANNELS 6 shows as 5.1 after the name.
        assertEquals("\u2713 English", ((Button) pc.listPanel.getChildAt(0)).getText().toString());
        assertEquals("Hindi 5.1", ((Button) pc.listPanel.getChildAt(1)).getText().toString());
        // BACK closes the list first and leaves the overlay open.
        start.key("BACK", 0);
        assertEquals(View.GONE, pc.listPanel.getVisibility());
        assertTrue(pc.overlayShown);

        // Arming while playing refreshes the status line.
        call("arm", "k9", "{\"lang\":\"hindi\",\"servers\":[\"A\",\"B\"],\"index\":1}");
        assertEquals("Server 2 of 2 \u00b7 Hindi", pc.statusView.getText().toString());
        // The server list marks index 1, B, as current.
        buttons.getChildAt(2).performClick();
        assertEquals("\u2713 B", ((Button) pc.listPanel.getChildAt(1)).getText().toString());
        // Picking server 0 tells the page and stops playback.
        pc.listPanel.getChildAt(0).performClick();
        pump(0);
        assertTrue(saw("brironexTvPickServer(0)"));
        assertFalse(tv.playing);
        start.key("BACK", 0);
        assertFalse(pc.overlayShown);
        assertEquals(View.VISIBLE, tv.playerContainer.getVisibility());
        // A second BACK closes the player; here the page hears -1 for both values.
        start.key("BACK", 0);
        pump(0);
        assertTrue(saw("brironexTvClosed(-1,-1)"));
        assertEquals(View.GONE, tv.playerContainer.getVisibility());
    }
}
