/*
 * Integration tests that launch the app against AppTest's local HTTP server and feed it small HLS
 * playlists, Matroska bytes or error statuses. They drive the player through its event listener
 * and the shadow clock. Results are read from three places: log lines, the page scripts collected
 * in start.scripts, and the requests the server recorded in asked. The user-agent settings on
 * MirrorPlaybackController are static, so they are cleared both before and after each test to keep
 * tests apart.
 */
package unnamed;

import static org.json.JSONObject.quote;
import static org.junit.Assert.*;

import android.net.Uri;
import android.view.ViewGroup;

import app.brironex.tv.AppTest;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

public class PlaybackTest extends AppTest {
    /**
     * MIME type for every reply made by serve(path, ...); ENGLISH is a default English audio
     * rendition line shared by several playlists.
     */
    static final String HLS = "application/vnd.apple.mpegurl", ENGLISH = "#EXT-X-MEDIA:TYPE=AUDIO,LANGUAGE=\"en\",NAME=\"English\",DEFAULT=YES\n";
    String base;

    @Before @After
    public void clean() {
        MirrorPlaybackController.desktopUaHosts.clear();
        MirrorPlaybackController.userAgentOverride = null;
    }

    /**
     * Polls for up to 500 rounds of 10 ms on the real clock, for work on server threads that does
     * not move with the shadow clock.
     */
    void await(BooleanSupplier c) throws Exception {
        for (int i = 0; i < 500 && !c.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(c.getAsBoolean());
    }

    /**
     * Moves the shadow clock forward, then runs the main-looper tasks now due, which is how the
     * retry and watchdog timers fire.
     */
    void jump(long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        pump(0);
    }

    boolean log(String s) {
        return ShadowLog.getLogs().stream().anyMatch(i -> i.msg.contains(s));
    }

    /**
     * Matches a call prefix with no closing parenthesis, so only the leading arguments are
     * checked. For example, js(n, quote("k")) matches any call of n whose first argument is "k";
     * passing "21)" pins the final argument.
     */
    boolean js(String name, String... args) {
        String s = "window." + name + " && window." + name + "(" + String.join(",", args);
        return start.scripts.stream().anyMatch(x -> x.contains(s));
    }

    /** Requests of the player (speed tests send a Range) for a path. */
    List<String> userAgents(String path) {
        List<String> r = new ArrayList<>();
        // Requests carrying a Range header are skipped, so the list holds one user agent per
        // playback attempt.
        for (var e : asked) if (e.getKey().equals(path) && !e.getValue().containsKey("Range")) r.add(e.getValue().getFirst("User-Agent"));
        return r;
    }

    void serve(String path, int status, String body, long delay) {
        replies.put(path, new Reply(status, HLS, body.getBytes(), delay));
    }

    /**
     * Each listed path answers 200 with a bare playlist; "k" is the key that failure scripts carry
     * as their first argument.
     */
    void setUp(String... okPaths) throws Exception {
        base = serve();
        for (String p : okPaths) serve(p, 200, "#EXTM3U\n", 0);
        launch(null);
        tv.currentKey = "k";
    }

    /**
     * Mirror paths are resolved against the server base. The request has empty headers and the
     * fixed value 3.
     */
    void play(String path, int type, String... mirrors) {
        List<String> m = new ArrayList<>();
        for (String s : mirrors) m.add(base + s);
        tv.player.startPlayback(new SourceRequest("t", base + path, type, new HashMap<>(), 3, m), tv.playState);
    }

    PlayerEventListener listener() {
        // Returns the first PlayerEventListener among the player's listeners, or null if there is
        // none.
        for (ListenerHolder e : tv.player.player.listeners.listeners) if (e.listener instanceof PlayerEventListener p) return p;
        return null;
    }

    @Test
    public void loaderPlaysAndFirstFrameDrivesTheHindiScripts() throws Exception {
        base = serve();
        serve("/m.m3u8", 200, "#EXTM3U\n" + ENGLISH + "#EXT-X-MEDIA:TYPE=AUDIO,LANGUAGE=\"hi\",NAME=\"Hindi\"\n#EXT-X-STREAM-INF:RESOLUTION=1280x720\nv.m3u8\n", 0);
        serve("/e.m3u8", 200, "#EXTM3U\n" + ENGLISH, 0);
        serve("/l.m3u8", 200, "#EXTM3U\n#EXT-X-MEDIA:TYPE=AUDIO,NAME=\"Hindi\"\n", 0);
        launch(base + "m.m3u8");
        // The log line gives the video size, the audio names with * on the default one, and
        // whether a Hindi track was found.
        until(() -> log("playing video=1280x720 audio=English*,Hindi hindi=true"));
        String k = tv.currentKey;
        // A container without a size yet: laid out again once it has one.
        tv.playerContainer.layout(0, 0, 0, 0);
        tv.player.updateFrameLayout();
        tv.playerContainer.layout(0, 0, 200, 100);
        pump(0);
        ViewGroup.LayoutParams frame = tv.surfaceView.getLayoutParams();
        // Fit to the 100 px height at 1280x720: 100 × 1280 / 720 = 177.8, shown as 178.
        assertEquals("178x100", frame.width + "x" + frame.height);

        // An English-only playlist sends the hunt script for the key and logs hindi=false.
        tv.loader.start(base + "e.m3u8", new HashMap<>(), true);
        until(() -> js("brironexTvHuntHindi", quote(k)));
        assertTrue(log("audio=English* hindi=false"));
        // A rendition named Hindi counts as Hindi even without a LANGUAGE attribute.
        tv.loader.start(base + "l.m3u8", new HashMap<>(), true);
        until(() -> log("audio=Hindi* hindi=true"));
        // A URL already in seenHindiUrls marks even the English-only stream as hindi=true.
        tv.seenHindiUrls.add(base + "e.m3u8");
        tv.loader.start(base + "e.m3u8", new HashMap<>(), true);
        until(() -> log("audio=English* hindi=true"));

        tv.seenHindiUrls.clear();
        // A pending Hindi stream for this key: starting e.m3u8 ends with l.m3u8 playing, the named
        // script sent, and the pending entry cleared.
        tv.pendingHindiStream = new String[] {k, base + "l.m3u8", null};
        tv.loader.start(base + "e.m3u8", new HashMap<>(), true);
        until(() -> userAgents("/l.m3u8").size() == 2 && tv.playing && tv.currentStream.url.endsWith("l.m3u8"));
        assertTrue(js("brironexTvHindiNamed", quote(k)));
        assertNull(tv.pendingHindiStream);
        until(() -> tv.player.positionTracked);

        // Empty tracks when the ready state (3) arrives are reported as a failure with "no video
        // track".
        tv.player.player.tracks = new Holder(StreamState.EMPTY);
        listener().onPlaybackStateChanged(3);
        pump(50);
        assertTrue(js("brironexTvFailed", quote(k), quote("no video track")));
    }

    @Test
    public void userAgentPrecedence() throws Exception {
        setUp("/u.m3u8");
        MirrorPlaybackController.userAgentOverride = "Over";
        MirrorPlaybackController.desktopUaHosts.add("127.0.0.1");
        // Type 1 ignores both the override and the desktop host list. The type 4 checks show the
        // order of precedence: a caller header, then a desktop host, then the override, then the
        // built-in default.
        assertTrue(ua(1, null).startsWith("Java"));
        assertEquals("Mine", ua(4, "Mine"));
        assertTrue(ua(4, null).contains("Windows NT"));
        MirrorPlaybackController.desktopUaHosts.clear();
        assertEquals("Over", ua(4, null));
        MirrorPlaybackController.userAgentOverride = null;
        assertTrue(ua(4, null).contains("Google TV"));
    }

    /**
     * Clears the recorded requests, starts playback of u.m3u8, and returns the user agent of the
     * first request that arrives.
     */
    String ua(int type, String mine) {
        asked.clear();
        Map<String, String> h = new HashMap<>();
        if (mine != null) h.put("User-Agent", mine);
        tv.player.startPlayback(new SourceRequest("t", base + "u.m3u8", type, h, 3, List.of()), tv.playState);
        until(() -> !asked.isEmpty());
        return asked.get(0).getValue().getFirst("User-Agent");
    }

    @Test
    public void errorLadderBeforeAndAfterTheFirstFrame() throws Exception {
        setUp("/s.m3u8");
        serve("/e500.m3u8", 500, "", 0);
        serve("/e403.m3u8", 403, "", 0);
        MirrorPlaybackController p = tv.player;
        play("s.m3u8", 1);
        until(() -> tv.playing);
        // While playing, the first 7001 error turns vivid off and stays on window 0; a second one
        // moves on to window 1.
        p.vividEnabled = true;
        listener().onPlayerError(new PlayerError(7001, null));
        assertFalse(p.vividEnabled);
        assertEquals(0, p.windowIndex);
        listener().onPlayerError(new PlayerError(7001, null));
        assertEquals(1, p.windowIndex);

        // A 500 answer is retried with a growing delay. The first retry comes after more than 1000
        // ms but by 1400 ms, the second after more than 2100 ms but by 2600 ms, and then the
        // failure script gets -1 as its third argument.
        play("e500.m3u8", 1);
        until(() -> p.retryCount == 1);
        jump(1000);
        assertEquals(1, p.player.playbackInfo.playbackState);
        jump(400);
        await(() -> userAgents("/e500.m3u8").size() == 2);
        until(() -> p.retryCount == 2);
        jump(2100);
        assertEquals(1, p.player.playbackInfo.playbackState);
        jump(500);
        await(() -> userAgents("/e500.m3u8").size() == 3);
        until(() -> js("brironexTvFailed", quote("k"), quote("ERROR_CODE_IO_BAD_HTTP_STATUS"), "-1"));

        start.scripts.clear();
        // For type 4, a 403 is retried once with the desktop agent before failing, which makes two
        // requests.
        play("e403.m3u8", 4);
        until(() -> js("brironexTvFailed", quote("k"), quote("ERROR_CODE_IO_BAD_HTTP_STATUS"), "-1"));
        List<String> u = userAgents("/e403.m3u8");
        assertEquals(2, u.size());
        assertTrue(!u.get(0).contains("Windows") && u.get(1).contains("Windows NT"));
        start.scripts.clear();
        // Playing the same 403 URL again makes only one more request, so three in total.
        play("e403.m3u8", 4);
        until(() -> js("brironexTvFailed"));
        assertEquals(3, userAgents("/e403.m3u8").size());
    }

    @Test
    public void mirrorsRankedThenSwitchedInPlace() throws Exception {
        setUp("/b.m3u8", "/x.m3u8");
        // The 800 ms delay ranks a.m3u8 behind b.m3u8 in the speed test.
        serve("/a.m3u8", 200, "#EXTM3U\n", 800);
        MirrorPlaybackController p = tv.player;
        play("a.m3u8", 4, "b.m3u8", "c.m3u8");
        // A plain playback started right after the ranked one keeps x as the source, even though
        // the ranking still logs.
        play("x.m3u8", 1);
        until(() -> log("mirrors by speed") && tv.playing);
        pump(100);
        assertEquals(base + "x.m3u8", p.mirrorSource.url);

        tv.playing = false;
        play("a.m3u8", 4, "b.m3u8", "c.m3u8");
        until(() -> tv.playing);
        assertEquals(base + "b.m3u8", p.mirrorSource.url);
        // The remaining mirrors stay queued in their original order.
        assertEquals(List.of(base + "a.m3u8", base + "c.m3u8"), p.mirrorQueue);

        // A 404 switches in place to the next queued mirror.
        listener().onPlayerError(new PlayerError(2004, new HttpStatusException(404)));
        assertEquals(base + "a.m3u8", p.mirrorSource.url);
        until(() -> userAgents("/a.m3u8").size() == 1 && p.player.playbackInfo.playbackState == 3);
        // Buffering starts the rebuffer timer: the switch has not happened at 9 s but has by 11 s.
        listener().onPlaybackStateChanged(2);
        jump(9000);
        assertEquals(base + "a.m3u8", p.mirrorSource.url);
        jump(2000);
        assertEquals(base + "c.m3u8", p.mirrorSource.url);
        until(() -> js("brironexTvFailed", quote("k"), quote("ERROR_CODE_IO_BAD_HTTP_STATUS")));
        assertTrue(log("mirror switch (rebuffer timeout)"));
        // The failure script here carries no -1 as its third argument.
        assertEquals(4, userAgents("/c.m3u8").size());
        assertFalse(js("brironexTvFailed", quote("k"), quote("ERROR_CODE_IO_BAD_HTTP_STATUS"), "-1"));
    }

    @Test
    public void watchdogs() throws Exception {
        setUp("/s.m3u8");
        serve("/slow.m3u8", 200, "#EXTM3U\n", 5000);
        // Type 1 waits between 24 s and 26 s before reporting a stall; type 4 waits between 44 s
        // and 46 s.
        play("slow.m3u8", 1);
        jump(24000);
        assertFalse(js("brironexTvFailed"));
        jump(2000);
        assertTrue(js("brironexTvFailed", quote("k"), quote("stall timeout"), "-1"));
        start.scripts.clear();
        play("slow.m3u8", 4);
        jump(44000);
        assertFalse(js("brironexTvFailed"));
        jump(2000);
        assertTrue(js("brironexTvFailed", quote("k"), quote("stall timeout"), "-1"));

        play("s.m3u8", 1);
        until(() -> tv.playing);
        start.scripts.clear();
        // Buffering shows the loading view (visibility 0), and the rebuffer timeout fires between
        // 19 s and 21 s, reporting 21 as its final argument.
        listener().onPlaybackStateChanged(2);
        assertEquals(0, tv.playerController.loadingView.getVisibility());
        jump(19000);
        assertFalse(js("brironexTvFailed"));
        jump(2000);
        assertTrue(js("brironexTvFailed", quote("k"), quote("rebuffer timeout"), "21)"));
    }

    @Test
    public void hindiFailingBeforeItsFirstFrameGoesBack() throws Exception {
        setUp("/s.m3u8");
        // h.m3u8 is never served, so it fails before its first frame. The player goes back to
        // s.m3u8, requests it again, sends the probe script with "off", and clears the selected
        // title without any failure script.
        tv.loader.activate("k");
        tv.loader.start(base + "s.m3u8", new HashMap<>(), true);
        until(() -> tv.playing);
        tv.selectedTitle = "k";
        tv.loader.start(base + "h.m3u8", new HashMap<>(), true);
        until(() -> js("brironexTvProbe", quote("k"), quote("off")));
        assertEquals(base + "s.m3u8", tv.currentStream.url);
        assertNull(tv.selectedTitle);
        until(() -> userAgents("/s.m3u8").size() == 2);
        assertFalse(js("brironexTvFailed"));
    }

    static final byte[] MKV = HexFormat.of().parseHex("1a45dfa3844286810118538067ff114d9b749e"
            + "4dbb8b53ab841549a96653ac8140" + "4dbb8d53ab841c53bb6b53ac83020000" + "1f43b6758400000000");

    /**
     * Builds the source for type 3, opens its data source on url, and reads in 100-byte chunks
     * until read returns 0 or less.
     */
    byte[] read(String url) throws Exception {
        var s = ((MediaSourceItem) MirrorPlaybackController.buildMediaSource(new SourceRequest("t", url, 3, Map.of(), 3, List.of()))).dataSourceFactory.createDataSource();
        s.open(new ReadSpec(Uri.parse(url)));
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[100];
        for (int n; (n = s.read(buf, 0, 100)) > 0; ) o.write(buf, 0, n);
        s.close();
        return o.toByteArray();
    }

    @Test
    public void mkvPlanPatchesFarCuesSeek() throws Exception {
        setUp();
        replies.put("/v.mkv", new Reply(200, "video/x-matroska", MKV, 0));
        replies.put("/n.mp4", new Reply(200, "video/mp4", "plain".getBytes(), 0));
        // A Range request here is answered only after 4.5 s, so the first read arrives before the
        // plan. That read gets the bytes unpatched and logs "mkv plan late", while a read made
        // after the plan is cached is patched.
        server.createContext("/late.mkv", x -> {
            try {
                if (x.getRequestHeaders().containsKey("Range")) Thread.sleep(4500);
            } catch (InterruptedException e) {
            }
            x.sendResponseHeaders(200, MKV.length);
            x.getResponseBody().write(MKV);
            x.close();
        });
        tv.loader.activate("k");
        tv.loader.start(base + "v.mkv", new HashMap<>(), true);
        until(() -> tv.playing);
        // The expected patched bytes: 16 bytes cleared from offset 33, with the first two set as
        // below; every other byte is as served.
        byte[] want = MKV.clone();
        System.arraycopy(new byte[16], 0, want, 33, 16);
        want[33] = (byte) 0xEC;
        want[34] = (byte) 0x8E;
        assertArrayEquals(want, read(base + "v.mkv"));
        // The plan costs exactly one ranged request.
        assertEquals(1, asked.stream().filter(e -> e.getValue().containsKey("Range")).count());

        // A non-Matroska body passes through unchanged, and its cached plan is an empty list.
        assertArrayEquals("plain".getBytes(), read(base + "n.mp4"));
        assertEquals(List.of(), MkvPlanDataSource.planCache.get(base + "n.mp4"));
        // Cues within the head: nothing to patch.
        byte[] near = HexFormat.of().parseHex(HexFormat.of().formatHex(MKV).replace("020000", "000020"));
        replies.put("/near.mkv", new Reply(200, "video/x-matroska", near, 0));
        assertArrayEquals(near, read(base + "near.mkv"));
        assertEquals(List.of(), MkvPlanDataSource.planCache.get(base + "near.mkv"));

        assertArrayEquals(MKV, read(base + "late.mkv"));
        assertTrue(log("mkv plan late"));
        until(() -> MkvPlanDataSource.planCache.containsKey(base + "late.mkv"));
        assertArrayEquals(want, read(base + "late.mkv"));
    }
}
