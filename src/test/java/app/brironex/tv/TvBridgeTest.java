/*
 * Exercises the BrironexTV bridge of a launched TV activity and checks the state and page scripts
 * it leaves behind. The bridge calls covered are arming and disarming a title, native fetch with
 * its redirect, cookie and scheme rules, Hindi stream hand-off from frames and probes, device
 * capability JSON, sound effects and voice input. A local HTTPS server built by https() answers
 * fetch and playlist requests. It replaces the JVM-wide HttpsURLConnection socket factory and host
 * name check, and restore() puts both back after each test along with the static
 * DeviceCaps.forceUhd flag. Results reach the tests as scripts evaluated in the page, read back
 * through saw and fetched.
 */
package app.brironex.tv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.Display;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import unnamed.DeviceCaps;
import unnamed.PlayState;

/** window.BrironexTV's arm/probe, fetch, frameStream, caps, sfx and voice. */
public class TvBridgeTest extends AppTest {
    /**
     * One-segment playlist of 600 s; once a switched stream from the https server plays, the
     * player reports this as a duration of 600000 ms.
     */
    static final String HLS = "#EXTM3U\n#EXTINF:600,\na.ts\n";
    HttpsServer https;
    /**
     * Read when the test instance is built, before https() replaces the JVM-wide defaults, so
     * restore() can put them back.
     */
    SSLSocketFactory oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    HostnameVerifier oldVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    /** An https server on 127.0.0.1 with a self-signed key that only this test trusts. /r?N redirects N times. */
    String https() throws Exception {
        // The key store goes in a fresh temp directory; both are deleted once the store is in
        // memory.
        Path ks = Files.createTempDirectory("ttv").resolve("k.p12");
        // Runs keytool from the running JDK and waits for it, so the key file exists before it is
        // loaded below.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "a",
                "-keyalg", "RSA", "-dname", "CN=t", "-keystore", ks.toString(), "-storepass", "secret")
                .start().waitFor();
        char[] pw = "secret".toCharArray();
        // Loads the file with its type detected from its content; this has to happen before the
        // file is deleted on the next lines.
        KeyStore k = KeyStore.getInstance(ks.toFile(), pw);
        Files.delete(ks);
        Files.delete(ks.getParent());
        // The same store is key material for the server and trust material for the client, so the
        // client accepts exactly this self-signed certificate.
        KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        km.init(k, pw);
        TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tm.init(k);
        SSLContext c = SSLContext.getInstance("TLS");
        c.init(km.getKeyManagers(), tm.getTrustManagers(), null);
        // Port 0 lets the system pick a free port, which is read back to build the returned base
        // URL.
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(c));
        https.createContext("/", ex -> {
            // Query and body are read before any reply is sent; out defaults to the HLS playlist.
            String q = ex.getRequestURI().getQuery(), out = HLS;
            String in = new String(ex.getRequestBody().readAllBytes());
            int code = 200;
            // While N > 0, /r?N replies 302 to r?(N-1) with cookie cN=1, so r?6 gives six
            // redirects and seven cookies, c6=1 down to c0=1; at N = 0 the body echoes method,
            // request body and the X-A header, e.g. "POST hi w".
            if (ex.getRequestURI().getPath().equals("/r")) {
                int n = Integer.parseInt(q);
                ex.getResponseHeaders().add("Set-Cookie", "c" + n + "=1");
                if (n > 0) ex.getResponseHeaders().set("Location", "r?" + (n - 1));
                code = n > 0 ? 302 : 200;
                out = n > 0 ? "" : ex.getRequestMethod() + " " + in + " " + ex.getRequestHeaders().getFirst("X-A");
            } else if (!ex.getRequestURI().getPath().endsWith(".m3u8")) {
                code = 404;
                out = "nope";
            }
            // A length of -1 tells HttpExchange that no body follows, which is used for the empty
            // redirect replies.
            ex.sendResponseHeaders(code, out.isEmpty() ? -1 : out.length());
            ex.getResponseBody().write(out.getBytes());
            ex.close();
        });
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(c.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((h, s) -> true);
        return "https://127.0.0.1:" + https.getAddress().getPort() + "/";
    }

    @After
    public void restore() {
        // The force4k intent in capsSfxAndVoice sets this static flag, which would otherwise carry
        // into later tests.
        DeviceCaps.forceUhd = false;
        HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
        HttpsURLConnection.setDefaultHostnameVerifier(oldVerifier);
        if (https != null) https.stop(0);
    }

    JSONObject fetched(String id) throws Exception {
        // The page hears brironexTvFetched("id", <string>) where the string's content is itself
        // the result JSON, so the value after the prefix is parsed once as a string and again as
        // an object.
        String k = "brironexTvFetched(\"" + id + "\",";
        // Waits until a script for this id was evaluated; the first match is used.
        until(() -> saw(k));
        String s = start.scripts.stream().filter(x -> x.contains(k)).findFirst().get();
        return new JSONObject((String) new JSONTokener(s.substring(s.indexOf(k) + k.length())).nextValue());
    }

    /** Plays url for an armed title as a sub-frame request of the page would. */
    void play(String url) {
        // A non-main-frame request with no headers, which is how the loader sees a stream the
        // page's player asks for.
        tv.webView.getWebViewClient().shouldInterceptRequest(tv.webView, TvStart.request(url, false, Map.of()));
    }

    @Test
    public void armParsesStateAndDisarmStops() throws Exception {
        launch(null);
        // Index 1 of two servers shows as "Server 2 of 2"; position 12.5 s becomes 12500 ms and
        // marks the state as resumed.
        call("arm", "k1", "{\"title\":\"T\",\"lang\":\"hindi\",\"servers\":[\"A\",\"B\"],\"index\":1,\"position\":12.5}");
        PlayState s = tv.playState;
        assertEquals("T", s.title);
        assertEquals(12500, s.positionMs);
        assertTrue(s.resumed);
        assertEquals("Server 2 of 2 \u00b7 Hindi", tv.statusLabel());
        assertEquals("k1", tv.loader.activeKey());
        // Text that is not JSON still arms under k2 but falls back to defaults: label Original and
        // not resumed.
        call("arm", "k2", "not json");
        assertEquals("Original", tv.statusLabel());
        assertFalse(tv.playState.resumed);
        call("disarm");
        assertNull(tv.loader.activeKey());
    }

    @Test
    public void fetchRules() throws Exception {
        String base = https();
        launch(null);
        // Keys starting with a colon are options, not headers (:method, :body, :redirect); X-A is
        // sent as a header.
        call("fetch", "a", base + "r?6", "{\"X-A\":\"v\",\":method\":\"POST\",\":body\":\"x\"}", 5000);
        call("fetch", "b", base + "r?7", "{}", 5000);
        call("fetch", "c", base + "r?1", "{\":redirect\":\"manual\"}", 5000);
        call("fetch", "d", base + "r?0", "{\"X-A\":\"w\",\":method\":\"post\",\":body\":\"hi\"}", 5000);
        call("fetch", "e", base + "x", "", 5000);
        // All six fetches start before any result is read; fetched finds each one by its id.
        call("fetch", "f", "http://127.0.0.1:1/", "{}", 5000);
        JSONObject a = fetched("a");
        assertEquals(200, a.getInt("status"));
        assertEquals(base + "r?0", a.getString("url"));
        // The redirected request is a GET with an empty body, hence two spaces before v, while X-A
        // is kept on every hop.
        assertEquals("GET  v", a.getString("body"));
        // Set-Cookie values from every hop are collected in order, so the last of seven is c0=1.
        assertEquals(7, a.getJSONArray("cookies").length());
        assertEquals("c0=1", a.getJSONArray("cookies").getString(6));
        // Six redirects succeed in fetch a while seven end in this error, so the limit lies
        // between them.
        assertEquals("too many redirects", fetched("b").getString("error"));
        JSONObject c = fetched("c");
        // With :redirect manual the 302 itself comes back, its Location resolved against the
        // request URL and only that hop's cookie.
        assertEquals(302, c.getInt("status"));
        assertEquals(base + "r?0", c.getString("location"));
        assertEquals("[\"c1=1\"]", c.getJSONArray("cookies").toString());
        assertEquals("POST hi w", fetched("d").getString("body"));
        JSONObject e = fetched("e");
        // An error status is not an error result: status and body come back as sent.
        assertEquals(404, e.getInt("status"));
        assertEquals("nope", e.getString("body"));
        JSONObject f = fetched("f");
        // Plain http is refused, reported as status 0 with an error text.
        assertEquals(0, f.getInt("status"));
        assertEquals("https only", f.getString("error"));
    }

    @Test
    public void frameStreamAndProbe() throws Exception {
        // h is the HTTPS server from https(); base is AppTest's served test server, whose replies
        // are set per path.
        String h = https(), base = serve();
        replies.put("/a.m3u8", Reply.of(200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXTINF:60,\na.ts\n"));
        launch(null);
        call("probe", "p0");
        assertNull(tv.probedTitle);
        // An English stream is not held, nor is a Hindi one over plain http; only the https Hindi
        // stream below is kept with its key and referrer.
        call("frameStream", "k2", h + "1.m3u8", "english", null);
        call("frameStream", "k2", "http://x/1.m3u8", "hindi", null);
        assertNull(tv.pendingHindiStream);
        call("frameStream", "k2", h + "1.m3u8", "hindi", "https://r.example");
        assertArrayEquals(new String[] {"k2", h + "1.m3u8", "https://r.example"}, tv.pendingHindiStream);

        // The playing title wants its original language: a named Hindi stream is not used.
        call("arm", "k4", "{\"lang\":\"original\"}");
        play(base + "a.m3u8");
        until(() -> tv.playing);
        call("frameStream", "k4", h + "2.m3u8", "hindi", null);
        pump(100);
        assertEquals(base + "a.m3u8", tv.currentStream.url);
        assertNull(tv.pendingHindiStream);

        // It wants Hindi: used now, in place of the playing stream.
        call("arm", "k5", "{\"lang\":\"hindi\"}");
        play(base + "a.m3u8");
        until(() -> saw("brironexTvHuntHindi(\"k5\")"));
        call("frameStream", "k5", h + "3.m3u8", "hindi", null);
        assertTrue(saw("brironexTvHindiNamed(\"k5\")"));
        // The new stream reports 600000 ms, the 600 s of HLS, where a.m3u8 has 60 s, which shows
        // the switch happened.
        until(() -> (h + "3.m3u8").equals(tv.currentStream.url) && tv.player.getDurationMs() == 600000);
        assertEquals("k5", tv.nextKey);

        // A probe of another title while playing: its Hindi stream starts now and the page hears "on".
        call("probe", "k6");
        assertEquals("k6", tv.loader.activeKey());
        call("frameStream", "k6", h + "4.m3u8", "hindi", null);
        until(() -> saw("brironexTvProbe(\"k6\",\"on\")"));
        assertEquals("k6", tv.currentKey);
        // An empty probe key disarms and clears the loader's active key.
        call("probe", "");
        assertFalse(tv.armed);
        assertNull(tv.loader.activeKey());
    }

    @Test
    public void capsSfxAndVoice() throws Exception {
        launch(null);
        TvActivity.Tv bridge = (TvActivity.Tv) shadowOf(tv.webView).getJavascriptInterface("BrironexTV");
        // An HEVC decoder for 3840x2160; alone it does not make uhd true, as the next check shows.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("h").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/hevc", 3840, 2160))
                        .setColorFormats(new int[0]).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).build()).build());
        assertEquals("{\"uhd\":false,\"hdr\":false,\"dv\":false}", bridge.caps());
        // A 3840x2160 display mode plus HDR10 and HDR_TYPE_DOLBY_VISION display support make uhd
        // and hdr true, while dv stays false with only the HEVC decoder added.
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, new Display.Mode(3840, 2160, 60));
        shadowOf(tv.getSystemService(DisplayManager.class).getDisplay(0)).setDisplayHdrCapabilities(0, 1, 1, 1,
                Display.HdrCapabilities.HDR_TYPE_HDR10, Display.HdrCapabilities.HDR_TYPE_DOLBY_VISION);
        assertEquals("{\"uhd\":true,\"hdr\":true,\"dv\":false}", bridge.caps());
        // The force4k extra on a new intent keeps uhd true but reports hdr as false.
        controller.newIntent(new Intent().putExtra("force4k", true));
        assertEquals("{\"uhd\":true,\"hdr\":false,\"dv\":false}", bridge.caps());
        shadowOf(tv.getSystemService(ActivityManager.class)).setIsLowRamDevice(true);
        assertTrue(bridge.lowRam());

        // Four sounds sent back to back leave only sfx up and sfx click in the log, so down, right
        // after up, and the unknown name nope produce no entry.
        start.call("sfx", new JSONArray("[\"up\"]"));
        start.call("sfx", new JSONArray("[\"down\"]"));
        start.call("sfx", new JSONArray("[\"click\"]"));
        start.call("sfx", new JSONArray("[\"nope\"]"));
        pump(150);
        call("sfx", "left");
        List<String> played = new ArrayList<>();
        // Playback is checked through BrironexTV log lines starting with "sfx ".
        ShadowLog.getLogsForTag("BrironexTV").forEach(l -> { if (l.msg.startsWith("sfx ")) played.add(l.msg); });
        assertEquals(List.of("sfx up", "sfx click", "sfx left"), played);

        call("voice");
        // Without the permission, voice asks for RECORD_AUDIO alone.
        ShadowActivity.PermissionsRequest asked = shadowOf(tv).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
        shadowOf(tv.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        // A denial (-1, PERMISSION_DENIED) while a rationale would be shown reports denied; the
        // same denial without a rationale reports blocked.
        tv.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1});
        shadowOf(tv.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false);
        tv.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1});
        pump(0);
        assertTrue(saw("brironexTvVoice(\"denied\",\"\")"));
        assertTrue(saw("brironexTvVoice(\"blocked\",\"\")"));
        // Once granted, voice starts a recognizer whose result text, hello, reaches the page.
        shadowOf(tv.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        call("voice");
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("hello")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        pump(0);
        assertTrue(saw("brironexTvVoice(\"result\",\"hello\")"));
    }
}
