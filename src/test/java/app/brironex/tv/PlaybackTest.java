package app.brironex.tv;

import static org.junit.Assert.*;

import android.net.Uri;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import unnamed.*;

public class PlaybackTest extends AppTest {
    static final String M = "application/vnd.apple.mpegurl", EN = "#EXT-X-MEDIA:TYPE=AUDIO,LANGUAGE=\"en\",NAME=\"English\",DEFAULT=YES\n";
    String b;

    @Before @After
    public void clean() {
        MirrorPlaybackController.desktopUaHosts.clear();
        MirrorPlaybackController.userAgentOverride = null;
    }


    void await(BooleanSupplier c) throws Exception {
        for (int i = 0; i < 500 && !c.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(c.getAsBoolean());
    }

    void jump(long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        pump(0);
    }

    boolean log(String s) {
        return ShadowLog.getLogs().stream().anyMatch(i -> i.msg.contains(s));
    }

    boolean js(String name, String... args) {
        String s = "window." + name + " && window." + name + "(" + String.join(",", args);
        return start.scripts.stream().anyMatch(x -> x.contains(s));
    }

    static String q(String s) {
        return JSONObject.quote(s);
    }

    /** Requests of the player (speed tests send a Range) for a path. */
    List<String> uas(String path) {
        List<String> r = new ArrayList<>();
        for (var e : asked) if (e.getKey().equals(path) && !e.getValue().containsKey("Range")) r.add(e.getValue().getFirst("User-Agent"));
        return r;
    }

    void serve(String path, int status, String body, long delay) {
        replies.put(path, new Reply(status, M, body.getBytes(), delay));
    }

    void setUp(String... okPaths) throws Exception {
        b = serve();
        for (String p : okPaths) serve(p, 200, "#EXTM3U\n", 0);
        launch(null);
        tv.currentKey = "k";
    }

    void play(String path, int type, String... mirrors) {
        List<String> m = new ArrayList<>();
        for (String s : mirrors) m.add(b + s);
        tv.player.startPlayback(new SourceRequest("t", b + path, type, new HashMap<>(), 3, m), tv.playState);
    }

    PlayerEventListener l() {
        for (al e : tv.player.player.m.d) if (e.a instanceof PlayerEventListener p) return p;
        return null;
    }

    void mode(int m, int w, int h) {
        tv.player.frameMode = m;
        tv.player.updateFrameLayout();
        frame(w, h);
    }

    void frame(int w, int h) {
        ViewGroup.LayoutParams lp = tv.surfaceView.getLayoutParams();
        assertEquals(w + "x" + h, lp.width + "x" + lp.height);
    }

    @Test
    public void loaderPlaysAndFirstFrameDrivesTheHindiScripts() throws Exception {
        b = serve();
        serve("/m.m3u8", 200, "#EXTM3U\n" + EN + "#EXT-X-MEDIA:TYPE=AUDIO,LANGUAGE=\"hi\",NAME=\"Hindi\"\n#EXT-X-STREAM-INF:RESOLUTION=1280x720\nv.m3u8\n", 0);
        serve("/e.m3u8", 200, "#EXTM3U\n" + EN, 0);
        serve("/l.m3u8", 200, "#EXTM3U\n#EXT-X-MEDIA:TYPE=AUDIO,NAME=\"Hindi\"\n", 0);
        launch(b + "m.m3u8");
        until(() -> log("playing video=1280x720 audio=English*,Hindi hindi=true"));
        String k = tv.currentKey;
        int w = tv.playerContainer.getWidth(), h = tv.playerContainer.getHeight();
        mode(0, w, Math.round(w / (1280f / 720)));
        mode(1, Math.round(h * (1280f / 720)), h);
        mode(2, w, h);
        tv.player.videoSize = new q30(400, 800, 1);
        mode(0, Math.round(h * .5f), h);
        pump(50);
        tv.playerContainer.layout(0, 0, 0, 0);
        tv.player.updateFrameLayout();
        tv.playerContainer.layout(0, 0, 200, 100);
        pump(0);
        frame(50, 100);

        tv.loader.start(b + "e.m3u8", new HashMap<>(), true);
        until(() -> js("brironexTvHuntHindi", q(k)));
        assertTrue(log("audio=English* hindi=false"));
        tv.loader.start(b + "l.m3u8", new HashMap<>(), true);
        until(() -> log("audio=Hindi* hindi=true"));
        tv.seenHindiUrls.add(b + "e.m3u8");
        tv.loader.start(b + "e.m3u8", new HashMap<>(), true);
        until(() -> log("audio=English* hindi=true"));

        tv.seenHindiUrls.clear();
        tv.pendingHindiStream = new String[] {k, b + "l.m3u8", null};
        tv.loader.start(b + "e.m3u8", new HashMap<>(), true);
        until(() -> uas("/l.m3u8").size() == 2 && tv.playing && tv.currentStream.url.endsWith("l.m3u8"));
        assertTrue(js("brironexTvHindiNamed", q(k)));
        assertNull(tv.pendingHindiStream);

        tv.probedTitle = k;
        tv.loader.start(b + "e.m3u8", new HashMap<>(), true);
        until(() -> js("brironexTvProbe", q(k), q("on")));
        assertNull(tv.probedTitle);

        tv.player.player.tracks = new v7(ru.i);
        l().onPlaybackStateChanged(3);
        l().onPlaybackStateChanged(4);
        pump(50);
        assertTrue(js("brironexTvFailed", q(k), q("no video track")));
        assertTrue(js("brironexTvEnded", ")"));
    }

    @Test
    public void userAgentPrecedence() throws Exception {
        setUp("/u.m3u8");
        MirrorPlaybackController.userAgentOverride = "Over";
        MirrorPlaybackController.desktopUaHosts.add("127.0.0.1");
        assertTrue(ua(1, null).startsWith("Java"));
        assertEquals("Mine", ua(4, "Mine"));
        assertTrue(ua(4, null).contains("Windows NT"));
        MirrorPlaybackController.desktopUaHosts.clear();
        assertEquals("Over", ua(4, null));
        MirrorPlaybackController.userAgentOverride = null;
        assertTrue(ua(4, null).contains("Google TV"));
    }

    String ua(int type, String mine) {
        asked.clear();
        Map<String, String> h = new HashMap<>();
        if (mine != null) h.put("User-Agent", mine);
        tv.player.startPlayback(new SourceRequest("t", b + "u.m3u8", type, h, 3, List.of()), tv.playState);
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
        p.vividEnabled = true;
        l().onPlayerError(new PlayerError(7001, null));
        assertFalse(p.vividEnabled);
        assertEquals(0, p.windowIndex);
        l().onPlayerError(new PlayerError(7001, null));
        assertEquals(1, p.windowIndex);

        play("e500.m3u8", 1);
        until(() -> p.retryCount == 1);
        jump(1000);
        assertEquals(1, p.player.playbackInfo.e);
        jump(400);
        await(() -> uas("/e500.m3u8").size() == 2);
        until(() -> p.retryCount == 2);
        jump(2100);
        assertEquals(1, p.player.playbackInfo.e);
        jump(500);
        await(() -> uas("/e500.m3u8").size() == 3);
        until(() -> js("brironexTvFailed", q("k"), q("ERROR_CODE_IO_BAD_HTTP_STATUS"), "-1"));

        start.scripts.clear();
        play("e403.m3u8", 4);
        until(() -> js("brironexTvFailed", q("k"), q("ERROR_CODE_IO_BAD_HTTP_STATUS"), "-1"));
        List<String> u = uas("/e403.m3u8");
        assertEquals(2, u.size());
        assertTrue(!u.get(0).contains("Windows") && u.get(1).contains("Windows NT"));
        start.scripts.clear();
        play("e403.m3u8", 4);
        until(() -> js("brironexTvFailed"));
        assertEquals(3, uas("/e403.m3u8").size());
    }

    @Test
    public void mirrorsRankedThenSwitchedInPlace() throws Exception {
        setUp("/b.m3u8", "/x.m3u8");
        serve("/a.m3u8", 200, "#EXTM3U\n", 800);
        MirrorPlaybackController p = tv.player;
        play("a.m3u8", 4, "b.m3u8", "c.m3u8");
        play("x.m3u8", 1);
        until(() -> log("mirrors by speed") && tv.playing);
        pump(100);
        assertEquals(b + "x.m3u8", p.mirrorSource.url);

        tv.playing = false;
        play("a.m3u8", 4, "b.m3u8", "c.m3u8");
        until(() -> tv.playing);
        assertEquals(b + "b.m3u8", p.mirrorSource.url);
        assertEquals(List.of(b + "a.m3u8", b + "c.m3u8"), p.mirrorQueue);

        l().onPlayerError(new PlayerError(2004, new HttpStatusException(404)));
        assertEquals(b + "a.m3u8", p.mirrorSource.url);
        until(() -> uas("/a.m3u8").size() == 1 && p.player.playbackInfo.e == 3);
        l().onPlaybackStateChanged(2);
        jump(9000);
        assertEquals(b + "a.m3u8", p.mirrorSource.url);
        jump(2000);
        assertEquals(b + "c.m3u8", p.mirrorSource.url);
        until(() -> js("brironexTvFailed", q("k"), q("ERROR_CODE_IO_BAD_HTTP_STATUS")));
        assertTrue(log("mirror switch (rebuffer timeout)"));
        assertEquals(4, uas("/c.m3u8").size());
        assertFalse(js("brironexTvFailed", q("k"), q("ERROR_CODE_IO_BAD_HTTP_STATUS"), "-1"));
    }

    @Test
    public void watchdogs() throws Exception {
        setUp("/s.m3u8");
        serve("/slow.m3u8", 200, "#EXTM3U\n", 5000);
        play("slow.m3u8", 1);
        jump(24000);
        assertFalse(js("brironexTvFailed"));
        jump(2000);
        assertTrue(js("brironexTvFailed", q("k"), q("stall timeout"), "-1"));
        start.scripts.clear();
        play("slow.m3u8", 4);
        jump(44000);
        assertFalse(js("brironexTvFailed"));
        jump(2000);
        assertTrue(js("brironexTvFailed", q("k"), q("stall timeout"), "-1"));

        play("s.m3u8", 1);
        until(() -> tv.playing);
        start.scripts.clear();
        l().onPlaybackStateChanged(2);
        assertEquals(0, tv.playerController.loadingView.getVisibility());
        jump(19000);
        assertFalse(js("brironexTvFailed"));
        jump(2000);
        assertTrue(js("brironexTvFailed", q("k"), q("rebuffer timeout"), "21)"));
    }

    @Test
    public void hindiFailingBeforeItsFirstFrameGoesBack() throws Exception {
        setUp("/s.m3u8");
        tv.loader.activate("k");
        tv.loader.start(b + "s.m3u8", new HashMap<>(), true);
        until(() -> tv.playing);
        tv.selectedTitle = "k";
        tv.loader.start(b + "h.m3u8", new HashMap<>(), true);
        until(() -> js("brironexTvProbe", q("k"), q("off")));
        assertEquals(b + "s.m3u8", tv.currentStream.url);
        assertNull(tv.selectedTitle);
        until(() -> uas("/s.m3u8").size() == 2);
        assertFalse(js("brironexTvFailed"));
    }

    static final byte[] MKV = HexFormat.of().parseHex("1a45dfa3844286810118538067ff114d9b749e"
            + "4dbb8b53ab841549a96653ac8140" + "4dbb8d53ab841c53bb6b53ac83020000" + "1f43b6758400000000");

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
        tv.loader.start(b + "v.mkv", new HashMap<>(), true);
        until(() -> tv.playing);
        List<BytePatch> plan = MkvPlanDataSource.planCache.get(b + "v.mkv");
        assertEquals(1, plan.size());
        assertEquals(33, plan.get(0).offset);
        byte[] want = MKV.clone();
        System.arraycopy(new byte[16], 0, want, 33, 16);
        want[33] = (byte) 0xEC;
        want[34] = (byte) 0x8E;
        assertArrayEquals(want, read(b + "v.mkv"));
        assertEquals(1, asked.stream().filter(e -> e.getValue().containsKey("Range")).count());

        assertArrayEquals("plain".getBytes(), read(b + "n.mp4"));
        assertEquals(List.of(), MkvPlanDataSource.planCache.get(b + "n.mp4"));
        assertEquals(List.of(), PlanTask.plan(HexFormat.of().parseHex(HexFormat.of().formatHex(MKV).replace("020000", "000020"))));

        assertArrayEquals(MKV, read(b + "late.mkv"));
        assertTrue(log("mkv plan late"));
        until(() -> MkvPlanDataSource.planCache.containsKey(b + "late.mkv"));
        assertArrayEquals(want, read(b + "late.mkv"));
    }
}
