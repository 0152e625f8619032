/*
 * Tests the web shell that hosts the TV player: start-up layout and bridges, the app's own asset
 * pages and site pages reached through anime-player, and the guard against listed hosts, foreign
 * navigation, dialogs and downloads in the main and hidden WebViews. It also covers refetching
 * pages with injected markup, page callbacks for HTTP errors, picked files, custom views and back,
 * the host suffix match and playlist rewriting. Static helpers build WebResourceRequests and feed
 * them to a WebView's client, and js() drains the scripts sent to pages since its last call.
 * Several tests change static WebPlayerActivity fields such as blockedHosts and siteSlugs.
 */
package app.brironex.tv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Insets;
import android.net.Uri;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import app.brironex.MainActivity;
import app.brironex.WebPlayerActivity;

import com.sun.net.httpserver.Headers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

public class WebShellTest extends AppTest {
    /**
     * Origin the app serves its own pages from; index.html and other assets are resolved under it.
     */
    static final String APP = "https://appassets.androidplatform.net/";

    /**
     * kv holds header names and values in pairs.
     */
    static WebResourceRequest req(String url, boolean main, String... kv) {
        Map<String, String> h = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) h.put(kv[i], kv[i + 1]);
        return TvStart.request(url, main, h);
    }

    static WebResourceResponse get(WebView v, String url, String... kv) {
        return v.getWebViewClient().shouldInterceptRequest(v, req(url, false, kv));
    }

    /**
     * Result of shouldOverrideUrlLoading: true means the WebView does not load url itself.
     */
    static boolean nav(WebView v, String url, boolean main) {
        return v.getWebViewClient().shouldOverrideUrlLoading(v, req(url, main));
    }

    static String body(WebResourceResponse r) throws IOException {
        return WebPlayerActivity.readAll(r.getData());
    }

    /** Scripts evaluated in the pages since the last look. */
    List<String> js() {
        // Copied before clearing, so the returned list keeps the scripts after the clear.
        List<String> scripts = List.copyOf(start.scripts);
        start.scripts.clear();
        return scripts;
    }

    void armGuard() {
        // Waits up to 1000 pumps of 10 ms for the guard to arm.
        for (int i = 0; i < 1000 && !((WebPlayerActivity) tv).armed; i++) pump(10);
    }

    @Test
    public void startBuildsShellAndLoadsHostList() {
        // Emptied first, so the sorted list checked below must have been loaded during launch.
        WebPlayerActivity.blockedHosts = new String[0];
        launch(null);
        ShadowWebView w = shadowOf(tv.webView);
        assertTrue(w.getJavascriptInterface("BrironexApp") instanceof MainActivity.Bridge);
        assertNotNull(w.getJavascriptInterface("BrironexTV"));
        assertEquals(APP + "index.html", w.getLastLoadedUrl());
        assertSame(tv.playerContainer, tv.surfaceView.getParent());
        assertSame(tv.playerContainer, tv.playerController.getParent());
        assertSame(tv.webView.getParent(), tv.playerContainer.getParent());
        assertTrue(tv.mainHandler.hasCallbacks(tv.progressTicker));
        armGuard();
        // The loaded hosts are in ascending order and include a known ad host.
        String[] hosts = WebPlayerActivity.blockedHosts, sorted = hosts.clone();
        Arrays.sort(sorted);
        assertArrayEquals(sorted, hosts);
        assertTrue(Arrays.asList(hosts).contains("doubleclick.net"));
        // the guard arms itself 4 s after start when the list never came
        ((WebPlayerActivity) tv).armed = false;
        // Four seconds of main-looper time arm the guard again.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(((WebPlayerActivity) tv).armed);
        View root = (View) tv.webView.getParent();
        // The root takes system window insets as padding: a bottom inset of 4 gives bottom padding
        // 4.
        root.dispatchApplyWindowInsets(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(1, 2, 3, 4)).build());
        assertEquals(4, root.getPaddingBottom());
    }

    @Test
    public void ownPagesAndProxiedPage() throws Exception {
        // id2 is id with each 0 turned into e, so the two pages' video ids can be told apart.
        String base = serve(), id = "0123456789abcdef0123456789abcdef", id2 = id.replace('0', 'e');
        // Registers slug test for base; a slug that is not registered, such as nope, gets a 404.
        WebPlayerActivity.siteSlugs.put("test", base);
        replies.put("/movies/found/", Reply.of(200, "text/html", "<a href=\"/video/" + id + "\">"));
        // search: the decoy shows the image only in a related <article>
        replies.put("/", Reply.of(200, "text/html", base + "series/decoy/ " + base + "series/the-show/"));
        String img = "https://image.tmdb.org/t/p/w500/Abc1.jpg";
        replies.put("/series/decoy/", Reply.of(200, "text/html", "<article>" + img + "</article>"));
        replies.put("/series/the-show/", Reply.of(200, "text/html", "<img src=" + img + ">"));
        replies.put("/episode/the-show-1x2/", Reply.of(200, "text/html", "/video/" + id2));
        replies.put("/episode/decoy-1x2/", Reply.of(200, "text/html", "/video/" + id));
        launch(null);
        WebView v = tv.webView;
        assertTrue(body(get(v, APP)).contains("<title>Brironex</title>"));
        assertEquals(404, get(v, APP + "x.js").getStatusCode());
        // A page with a /video/ link is answered with a script that replaces the location using
        // that id.
        String found = body(get(v, APP + "anime-player?site=test&page=movies/found"));
        assertTrue(found, found.contains("location.replace") && found.contains(id));
        // A page the site does not serve gives a 404 with a Not on this site message.
        WebResourceResponse none = get(v, APP + "anime-player?site=test&page=movies/gone");
        assertEquals(404, none.getStatusCode());
        assertTrue(body(none).contains("Not on this site"));
        assertEquals(404, get(v, APP + "anime-player?site=nope&page=movies/found").getStatusCode());
        // episode/my-show-1x2 has no reply; the search page at / lists two series, and only
        // the-show has image Abc1 in an img tag, so its episode 1x2 and id2 are used rather than
        // decoy's id.
        String searched = body(get(v, APP + "anime-player?site=test&page=episode/my-show-1x2&img=Abc1&q=My+Show"));
        assertTrue(searched, searched.contains(id2));
    }

    @Test
    public void guardBlocksHostsNavigationDialogsDownloads() throws Exception {
        launch(null);
        armGuard();
        WebView v = tv.webView;
        String ad = "https://x.doubleclick.net/a.js";
        // Requests to a listed host are answered with 204.
        assertEquals(204, get(v, ad).getStatusCode());
        // Main-frame loads of the app's own pages go ahead while another site's main frame is
        // taken over; a sub-frame player page loads, but a listed host or an intent: URL is
        // stopped.
        assertFalse(nav(v, APP + "index.html", true));
        assertTrue(nav(v, "https://site.example/", true));
        assertFalse(nav(v, "https://player.example/e/1", false));
        assertTrue(nav(v, ad, false));
        assertTrue(nav(v, "intent://x#Intent;end", false));

        WebChromeClient chrome = shadowOf(v).getWebChromeClient();
        // Alert, confirm, prompt and before-unload all return true, and each JsResult ends
        // cancelled.
        JsResult[] rs = {new JsResult(null), new JsResult(null), new JsPromptResult(null), new JsResult(null)};
        assertTrue(chrome.onJsAlert(v, "u", "m", rs[0]) & chrome.onJsConfirm(v, "u", "m", rs[1])
                & chrome.onJsPrompt(v, "u", "m", "d", (JsPromptResult) rs[2]) & chrome.onJsBeforeUnload(v, "u", "m", rs[3]));
        for (JsResult r : rs) assertTrue(shadowOf(r).wasCancelled());
        // An .apk download starts no activity.
        shadowOf(v).getDownloadListener().onDownloadStart("https://f.example/a.apk", "ua", "", "x", 1);
        assertNull(shadowOf(tv).getNextStartedActivity());

        start.call("arm", new JSONArray("[\"t1\",\"{}\"]"));
        pump(0);
        tv.openInHiddenHost("https://www.site.example/embed/1", "t1", null);
        WebView h = tv.hiddenWebHost.webView;
        assertEquals(204, get(h, ad).getStatusCode());
        // A subresource from another subdomain of site.example is left to the network (null) and
        // navigation there stays in the host, while another site is stopped.
        assertNull(get(h, "https://cdn.site.example/v.js"));
        assertFalse(nav(h, "https://cdn.site.example/next", true));
        assertTrue(nav(h, "https://other.example/", true));
    }

    @Test
    public void injectionsRefetchWithScriptAfterHead() throws Exception {
        String base = serve();
        // Captures the headers the refetch arrives with.
        Headers[] got = {null};
        server.createContext("/csp", x -> {
            got[0] = x.getRequestHeaders();
            x.getResponseHeaders().add("Content-Security-Policy", "default-src 'none'");
            x.getResponseHeaders().add("X-Kept", "1");
            byte[] b = "<html><head><title>t</title></head></html>".getBytes();
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        launch(null);
        // Refetches the page with its request headers, inserts the markup right after <head> and
        // returns the result.
        WebResourceResponse r = WebPlayerActivity.fetchAndInject(
                req(base + "csp", false, "Accept-Encoding", "gzip", "X-Req", "r"), "<i>");
        assertEquals("<html><head><i><title>t</title></head></html>", body(r));
        assertEquals("r", got[0].getFirst("X-Req"));
        // Accept-Encoding is dropped from the refetch while other headers such as X-Req pass on.
        assertNull(got[0].getFirst("Accept-Encoding"));
        String keys = r.getResponseHeaders().keySet().toString().toLowerCase();
        // Response headers are copied except Content-Security-Policy.
        assertTrue(keys, keys.contains("x-kept") && !keys.contains("content-security-policy"));
        // The unanswered path /gone gives null.
        assertNull(WebPlayerActivity.fetchAndInject(req(base + "gone", false), "<i>"));
        // a page with no marker is left to the WebView; an HLS request keeps the screen on
        replies.put("/live/a.m3u8", Reply.of(200, "text/html", "<head>"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertNull(get(tv.webView, base + "live/a.m3u8", "Accept", "text/html"));
        pump(0);
        // The keep-screen-on flag is set once the main looper has run.
        assertNotEquals(0, tv.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void pageCallbacksHttpErrorsCustomViewAndBack() {
        // Turns on back-invoked callbacks, so the platform back callback used at the end gets
        // registered.
        RuntimeEnvironment.getApplication().getApplicationInfo().setEnableOnBackInvokedCallback(true);
        launch(null);
        WebView v = tv.webView;
        String u = "https://player.example/e/1";
        // A 4xx for a sub-frame request that accepts text/html is reported as a brironexHttpError
        // call with the quoted URL and status.
        v.getWebViewClient().onReceivedHttpError(v, req(u, false, "Accept", "text/html"), resp(404));
        assertEquals(List.of("page> window.brironexHttpError && window.brironexHttpError(" + JSONObject.quote(u) + ",404)"), js());
        // A request with no Accept header is reported too.
        v.getWebViewClient().onReceivedHttpError(v, req(u, false), resp(410));
        assertTrue(js().get(0).endsWith(",410)"));
        // Not reported: an image request, a main-frame request and a 500.
        v.getWebViewClient().onReceivedHttpError(v, req(u, false, "Accept", "image/webp"), resp(404));
        v.getWebViewClient().onReceivedHttpError(v, req(u, true, "Accept", "text/html"), resp(404));
        v.getWebViewClient().onReceivedHttpError(v, req(u, false, "Accept", "text/html"), resp(500));
        assertEquals(List.of(), js());
        // a picked document is handed to the page
        Uri doc = Uri.parse("content://d/1");
        shadowOf(tv.getContentResolver()).registerInputStream(doc, new ByteArrayInputStream("a\"b".getBytes()));
        // Request code 41 with a content URI: the file's text reaches brironexFile as a JSON
        // string with its quote escaped.
        tv.onActivityResult(41, Activity.RESULT_OK, new Intent().setData(doc));
        List<String> got = List.of();
        // Polls up to 300 times at 10 ms until a script arrives.
        for (int i = 0; i < 300 && got.isEmpty(); i++) {
            pump(10);
            got = js();
        }
        assertEquals(List.of("page> window.brironexFile && window.brironexFile(\"a\\\"b\")"), got);

        WebChromeClient chrome = shadowOf(v).getWebChromeClient();
        View full = new View(tv);
        boolean[] hidden = {false, false};
        // The first custom view is attached to the decor view.
        chrome.onShowCustomView(full, () -> hidden[0] = true);
        assertSame(tv.getWindow().getDecorView(), full.getParent());
        // A second one while the first shows is refused at once through its own hide callback.
        chrome.onShowCustomView(new View(tv), () -> hidden[1] = true);
        assertTrue(hidden[1]);
        // Back first closes the custom view and sends nothing to the page.
        tv.onBackPressed();
        assertTrue(hidden[0]);
        assertNull(full.getParent());
        assertEquals(List.of(), js());

        // The next back asks the page whether it handled back.
        tv.onBackPressed();
        assertEquals(List.of("page> window.brironexBack ? window.brironexBack() : false"), js());
        // true means the page handled it; false finishes only when another false came shortly
        // before, and ageing lastBackTime by 2001 ms makes the third answer count as a first press
        // again.
        answer("true");
        answer("false");
        assertFalse(tv.isFinishing());
        tv.lastBackTime -= 2001;
        answer("false");
        assertFalse(tv.isFinishing());
        // API 33 back callback takes the same path
        Object asked = shadowOf(v).getLastEvaluatedJavascriptCallback();
        tv.getWindow().getDecorView().getViewRootImpl().getOnBackInvokedDispatcher().getTopCallback().onBackInvoked();
        assertNotSame(asked, shadowOf(v).getLastEvaluatedJavascriptCallback());
        answer("false");
        assertTrue(tv.isFinishing());
    }

    static WebResourceResponse resp(int status) {
        // Error response with no headers and no body.
        return new WebResourceResponse("text/html", "utf-8", status, "E", null, null);
    }

    /**
     * Feeds value to the last evaluateJavascript callback, as the page would answer.
     */
    void answer(String value) {
        shadowOf(tv.webView).getLastEvaluatedJavascriptCallback().onReceiveValue(value);
    }

    @Test
    public void blockedHostSuffixWalk() {
        String[] old = WebPlayerActivity.blockedHosts;
        // The host or any suffix starting after a dot matches, ignoring case; bads.example.com
        // does not match, and the single-label entry net does not block site.net.
        WebPlayerActivity.blockedHosts = new String[] {"ads.example.com", "net"};
        try {
            assertTrue(WebPlayerActivity.isBlockedHost("ads.example.com"));
            assertTrue(WebPlayerActivity.isBlockedHost("a.b.ADS.example.com"));
            assertFalse(WebPlayerActivity.isBlockedHost("bads.example.com"));
            assertFalse(WebPlayerActivity.isBlockedHost("site.net"));
            assertFalse(WebPlayerActivity.isBlockedHost(null));
        } finally {
            // blockedHosts is static, so it is restored even when an assertion fails.
            WebPlayerActivity.blockedHosts = old;
        }
    }

    @Test
    public void playlistRules() throws Exception {
        String v = "#EXT-X-STREAM-INF:BANDWIDTH=1,RESOLUTION=";
        String ladder = "#EXTM3U\n" + v + "640x360\nlow\n" + v + "1920x1080\nhd\n" + v + "3840x2160\nuhd";
        // Only the 1920x1080 variant is kept out of 360p, 1080p and 2160p.
        assertEquals("#EXTM3U\n" + v + "1920x1080\nhd", WebPlayerActivity.capResolution(ladder, "http://h/m"));
        String big = "#EXTM3U\n" + v + "3840x2160\nuhd\n" + v + "2560x1440\nqhd";
        // With nothing at or below 1080p, only the smaller 2560x1440 variant stays.
        assertEquals("#EXTM3U\n" + v + "2560x1440\nqhd", WebPlayerActivity.capResolution(big, "http://h/m"));
        String one = "#EXTM3U\n" + v + "3840x2160\nuhd";
        // A single variant is left as it is.
        assertEquals(one, WebPlayerActivity.capResolution(one, "http://h/m"));

        // The whole name matches, not the tail of AVERAGE-BANDWIDTH.
        assertEquals("1", WebPlayerActivity.extractAttribute("#X:AVERAGE-BANDWIDTH=2,BANDWIDTH=1", "BANDWIDTH"));
        // Replaces the quoted value and keeps the other attributes.
        assertEquals("#X:NAME=\"B\",N=1", WebPlayerActivity.setAttribute("#X:NAME=\"A\",N=1", "NAME", "B"));

        String base = serve(), m = "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"";
        replies.put("/p/m.m3u8", Reply.of(200, "application/vnd.apple.mpegurl", "#EXTM3U\n"
                + m + "a\",LANGUAGE=\"en\",NAME=\"English\",DEFAULT=YES,AUTOSELECT=YES,URI=\"en.m3u8\"\n"
                + m + "a\",LANGUAGE=\"hi\",NAME=\"Hindi\",DEFAULT=NO,URI=\"hi.m3u8\"\n"
                + m + "b\",NAME=\"Hindi 5.1\",URI=\"au/hi6.m3u8\"\n"
                + m + "b\",NAME=\"Hindi 2\",DEFAULT=YES,URI=\"hi2.m3u8\"\n"
                + "#EXT-X-KEY:URI=\"skd://k\"\n#EXT-X-STREAM-INF:AUDIO=\"a\"\nv/1.m3u8\n/r.ts\nhttps://c.example/x.m3u8"));
        launch(null);
        // Arming with lang hindi makes the proxied playlist prefer Hindi audio.
        call("arm", "t1", "{\"lang\":\"hindi\"}");
        String out = body(get(tv.webView, base + "p/m.m3u8", "Accept", "*/*"));
        String dir = base + "p/";
        // In group a, Hindi's DEFAULT=NO becomes YES in place and AUTOSELECT=YES is appended; in
        // group b both are appended to Hindi 5.1 rather than kept on Hindi 2. URIs become absolute
        // against the playlist's directory.
        assertTrue(out, out.contains(m + "a\",LANGUAGE=\"hi\",NAME=\"Hindi\",DEFAULT=YES,URI=\"" + dir + "hi.m3u8\",AUTOSELECT=YES\n"));
        assertTrue(out, out.contains(m + "b\",NAME=\"Hindi 5.1\",URI=\"" + dir + "au/hi6.m3u8\",DEFAULT=YES,AUTOSELECT=YES\n"));
        // Exactly two defaults remain, one per group, so Hindi 2 no longer has DEFAULT=YES.
        assertEquals(out, 2, out.split("DEFAULT=YES", -1).length - 1);
        // English is set to DEFAULT=NO.
        assertTrue(out, out.contains(m + "a\",LANGUAGE=\"en\",NAME=\"English\",DEFAULT=NO,AUTOSELECT=YES,URI=\"" + dir + "en.m3u8\"\n"));
        // Relative URIs resolve against the directory, a root path against the origin, absolute
        // URLs stay, and the key line is unchanged.
        assertTrue(out, out.endsWith("\n#EXT-X-KEY:URI=\"skd://k\"\n#EXT-X-STREAM-INF:AUDIO=\"a\"\n"
                + dir + "v/1.m3u8\n" + base + "r.ts\nhttps://c.example/x.m3u8"));
        // Track names are stored by URI as language plus name, or the name alone when no LANGUAGE
        // is given.
        assertEquals("hi Hindi", tv.audioNames.get(dir + "hi.m3u8"));
        assertEquals("Hindi 5.1", tv.audioNames.get(dir + "au/hi6.m3u8"));
        // Without a language choice the original defaults are kept.
        call("arm", "t2", "{}");
        out = body(get(tv.webView, base + "p/m.m3u8", "Accept", "*/*"));
        assertTrue(out, out.contains("NAME=\"English\",DEFAULT=YES") && out.contains("NAME=\"Hindi\",DEFAULT=NO"));
    }
}
