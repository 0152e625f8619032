package app.brironex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.BackCallback;
import unnamed.DelayedTask;
import unnamed.DownloadHandler;
import unnamed.InsetsListener;
import unnamed.LinkedStringMap;
import unnamed.JsResultCallback;
import unnamed.LayoutPreDrawListener;
import unnamed.BackInvokeHelper;
import unnamed.WebChromeClientImpl;
import unnamed.WebRequestClient;
import unnamed.ActionRunnable;

/**
 * Base activity: a single WebView showing the locally served web app, with a
 * JS bridge and helpers for intercepting and rewriting requests.
 */
public abstract class WebPlayerActivity extends Activity {

    static {
        unscramble(67, 88, 89, 94, 92, 10, 30, 29, 84, 93, 65, 67, 89, 79, 0, 76, 95, 92, 29, 112, 70, 76, 71, 67, 95,
                74, 2, 74, 73, 29, 125, 113, 109, 100, 126, 108, 1, 93, 85, 93, 87, 82, 71, 80, 88, 3, 65, 79, 91, 85,
                66, 70, 28, 80, 90, 92, 66, 65, 65, 78, 84);
    }

    public static final String scriptHeader = unscramble(
            67, 88, 89, 94, 92, 10, 30, 29, 65, 81, 89, 74, 85, 3, 75, 75, 87, 84, 31, 65, 81, 89, 74, 85, 0, 25, 68,
            3, 64, 28, 68, 91, 71, 64, 73, 95, 93, 1, 84, 84, 68);

    // site key -> address prefix the proxied pages are read from
    public static final HashMap<String, String> siteSlugs = new HashMap<>();
    static {
        siteSlugs.put(unscramble(74, 66, 68, 67, 74, 67, 80, 94, 71), unscramble(
                67, 88, 89, 94, 92, 10, 30, 29, 82, 90, 92, 70, 73, 94, 79, 67, 68, 31, 81, 75, 27));
        siteSlugs.put(unscramble(92, 77, 89, 77, 71, 81, 95, 91, 94, 81, 66, 68, 94, 65, 74), unscramble(
                67, 88, 89, 94, 92, 10, 30, 29, 68, 85, 65, 72, 68, 76, 64, 70, 93, 84, 69, 92, 70, 89, 79, 2, 66, 64,
                74, 31));
    }

    public static final String proxyBase = unscramble(
            67, 88, 89, 94, 92, 10, 30, 29, 65, 85, 67, 68, 71, 3, 76, 90, 74, 75, 29, 69, 93, 81, 78, 67, 2);
    public static final Pattern pathPattern = Pattern.compile("^(episode|movies)/([a-z0-9-]+)$");
    public static final Pattern resolutionSuffixPattern = Pattern.compile("-(\\d+)x(\\d+)$");
    public static final Pattern videoIdPattern = Pattern.compile("/video/([0-9a-f]{32})");
    public static final Pattern articlePattern = Pattern.compile("<article[\\s\\S]*?</article>");
    public static final Pattern tmdbImagePattern = Pattern.compile(
            "image\\.tmdb\\.org/t/p/[a-z0-9]+/([A-Za-z0-9]+)\\.(?:jpg|png)");

    // alias -> [[ISO codes], [substrings matched against NAME]]
    public static final HashMap<String, String[][]> languageAliases = new HashMap<>();
    static {
        languageAliases.put("hindi", new String[][] {
            {"hi", "hin"},
            {"hindi", "\u0939\u093f\u0928\u094d\u0926\u0940", "\u0939\u093f\u0902\u0926\u0940"}});
        languageAliases.put("english", new String[][] {
            {"en", "eng"}, {"english"}});
    }

    public static final Pattern requestFilterPattern = Pattern.compile(unscramble(
            119, 2, 64, 29, 90, 8, 77, 29, 67, 88, 84, 82, 64, 68, 93, 91, 76, 30, 95, 82, 71, 65, 78, 94, 81, 1, 78,
            64, 88, 29, 86, 89, 87, 78, 72, 90, 79, 89, 85, 77, 29, 82, 68, 92, 4, 92, 95, 65, 87, 73),
            Pattern.CASE_INSENSITIVE);
    public static final Pattern staticAssetPattern = Pattern.compile(
            "\\.(ts|m4s|mp4|aac|vtt|srt|jpe?g|png|webp|gif|js|css|woff2?)$", Pattern.CASE_INSENSITIVE);
    public static final Pattern scriptPattern = Pattern.compile(unscramble(
            117, 68, 89, 90, 95, 67, 11, 29, 28, 81, 88, 73, 73, 73, 114, 1, 70, 88, 86, 65, 93, 83, 95, 112, 3, 6, 70,
            94, 77, 92, 86, 64, 28, 4, 73, 64, 76, 74, 84, 30));

    public static final HashMap<String, String> languageLabels = new HashMap<>();
    static {
        languageLabels.put("hindi", "Hindi");
    }

    public static final Pattern siteMarkerPattern = Pattern.compile(unscramble(
            117, 68, 89, 90, 95, 67, 11, 29, 28, 66, 92, 79, 78, 66, 66, 91, 108, 31, 66, 65, 91, 26, 3, 65, 66, 88, 70,
            85, 77, 70, 69, 29, 26));
    public static final Pattern pageMarkerPattern = Pattern.compile(unscramble(
            117, 68, 89, 90, 95, 67, 11, 29, 28, 67, 66, 92, 112, 3, 88, 70, 84, 72, 110, 29, 71, 65, 4, 4, 64, 65, 89,
            89, 84, 78, 71, 66, 28, 4));
    public static final Pattern hostMarkerPattern = Pattern.compile(unscramble(
            117, 68, 89, 90, 95, 67, 11, 29, 28, 66, 92, 79, 95, 95, 77, 115, 30, 66, 71, 28, 81, 88, 73, 73, 73, 1));
    public static final Pattern hlsPattern = Pattern.compile(
            "\\.m3u8|\\.mpd|\\.mp4(\\?|$)|\\.m4s|\\.ts(\\?|$)|/hls/|mpegurl", Pattern.CASE_INSENSITIVE);
    public static final Pattern blockedHostPattern = Pattern.compile(unscramble(
            3, 114, 81, 114, 1, 25, 25, 89, 86, 90, 84, 66, 65, 72, 92, 67, 67, 109, 28, 80, 91, 88, 87, 77, 67, 71,
            67, 85, 89, 87, 94, 85, 91, 119, 2, 78, 87, 64, 69, 77, 65, 70, 70, 88, 74, 95, 78, 92, 70, 70, 84, 64, 82,
            90, 65, 71, 69, 73, 114, 1, 83, 72, 93, 70, 72, 88, 78, 77, 89, 91, 92, 82, 72, 69, 82, 77, 105, 5, 79, 75,
            74, 83, 89, 4, 92, 81, 5, 92, 68, 71, 71, 22, 67, 71, 88, 87, 95, 104, 27, 72, 74, 73, 82, 75, 89, 67, 87,
            80, 64, 76, 91, 112, 3, 65, 93, 87, 77, 83, 87, 81, 77, 72, 68, 76, 64, 72, 85, 67, 83, 67, 93, 81, 119, 2,
            78, 65, 66, 76, 68, 65, 65, 68, 64, 73, 88, 95, 77, 68, 108, 31, 81, 92, 89, 73, 74, 79, 94, 77, 75, 94,
            109, 28, 80, 91, 88, 87, 72, 76, 72, 78, 64, 67, 93, 94, 91, 105, 5, 79, 66, 67, 83, 83, 80, 92, 87, 77, 91,
            78, 88, 90, 65, 93, 91, 109, 28, 82, 93, 73, 69, 66, 28, 28, 26, 108, 31, 81, 92, 89, 73, 88, 68, 76, 92,
            68, 67, 65, 91, 95, 93, 80, 88, 112, 3, 77, 64, 93, 77, 86, 92, 65, 87, 71, 73, 78, 66, 70, 83, 90, 110, 29,
            90, 80, 95, 80, 74, 65, 64, 87, 93, 87, 64, 77, 91, 79, 69, 78, 79, 91, 89, 94, 92, 111, 26, 86, 68, 65, 81,
            79, 75, 67, 69, 87, 65, 70, 84, 119, 2, 78, 65, 66, 76, 89, 91, 84, 92, 69, 78, 94, 75, 65, 93, 93, 80, 92,
            80, 81, 83, 68, 94, 64, 79, 91, 108, 31, 81, 92, 89, 73, 91, 94, 66, 72, 70, 68, 80, 80, 95, 81, 86, 91, 65,
            95, 79, 91, 85, 109, 28, 80, 91, 88, 87, 73, 75, 72, 74, 83, 69, 91, 69, 81, 82, 74, 88, 72, 77, 95, 93,
            109, 28, 80, 91, 88, 87, 92, 66, 94, 78, 84, 66, 110, 29, 90, 80, 95, 80, 93, 92, 64, 64, 84, 94, 95, 81,
            71, 74, 72, 94, 114, 1, 83, 94, 95, 79, 91, 91, 72, 64, 68, 77, 68, 81, 85, 65, 111, 26, 91, 78, 88, 81,
            79, 75, 83, 80, 65, 91, 104, 27, 72, 67, 64, 7, 11));
    // sorted, searched with Arrays.binarySearch
    public static volatile String[] blockedHosts = new String[0];
    public static final Pattern mediaTagPattern = Pattern.compile(unscramble(
            117, 68, 89, 90, 95, 67, 11, 29, 28, 28, 66, 92, 91, 113, 0, 6, 15, 65, 94, 82, 77, 1, 94, 112, 3, 65, 93,
            87, 30, 69, 82, 64, 86, 67, 3, 89, 90, 116, 0, 28, 11, 110, 31));
    public static final Pattern injectionPattern = Pattern.compile(unscramble(
            9, 73, 64, 76, 74, 84, 100, 64, 95, 22, 15, 9, 4, 69, 90, 91, 64, 66, 8, 28, 27, 69, 71, 77, 84, 74, 93, 89,
            71, 87, 111, 26, 67, 66, 92, 2, 75, 0, 107, 112, 31, 105, 85, 24, 81, 28, 0, 23, 112, 29, 108, 25, 26, 22));

    // renditions taller than this are dropped when a shorter one exists
    private static final int pictureCap = 1080;

    public volatile long pendingTimestamp;
    public WebView webView;
    public String userAgent;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public long lastBackTime;
    public volatile boolean armed;
    public volatile String audioLanguage = "original";
    // audio media URL -> "language name", filled while rewriting master playlists
    public final Map<String, String> audioNames = Collections.synchronizedMap(new LinkedStringMap());
    public volatile String pendingUrl = null;
    public volatile long lastDownloadId = -1L;

    public static String extractAttribute(String line, String name) {
        Matcher m = Pattern.compile("[:,]" + name + "=(\"([^\"]*)\"|[^,]*)").matcher(line);
        if (!m.find()) return "";
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    /** Keeps only the tallest variant stream not above {@link #pictureCap}. */
    public static String capResolution(String playlist, String url) {
        String[] lines = playlist.split("\n", -1);
        int kept = 0, best = 0, lowest = Integer.MAX_VALUE;
        for (String line : lines) {
            int h = parseResolutionHeight(line);
            if (h <= 0) continue;
            kept++;
            if (h <= pictureCap) best = Math.max(best, h);
            lowest = Math.min(lowest, h);
        }
        if (kept < 2) return playlist;
        int target = best > 0 ? best : lowest; // everything oversized -> smallest
        ArrayList<String> out = new ArrayList<>();
        boolean drop = false;
        for (String line : lines) {
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                int h = parseResolutionHeight(line);
                drop = h > 0 && h != target;
                if (drop) continue;
            } else if (drop && !line.startsWith("#") && !line.trim().isEmpty()) {
                drop = false;
                continue;
            }
            out.add(line);
        }
        Log.i("BrironexGuard", "picture: " + target + "p kept in " + Uri.parse(url).getHost());
        return TextUtils.join("\n", out);
    }

    /** Makes the URI lines and URI="..." attributes of a playlist absolute against its own URL. */
    public static String absolutizePlaylist(String text, String baseUrl) {
        Pattern attribute = Pattern.compile("[:,]URI=\"([^\"]*)\"");
        Pattern uriLine = Pattern.compile("^\\s*(\\S.*?)\\s*$");
        String[] lines = text.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            Matcher m = (lines[i].startsWith("#") ? attribute : uriLine).matcher(lines[i]);
            StringBuilder out = new StringBuilder();
            int end = 0;
            while (m.find()) {
                String ref = m.group(1);
                try {
                    ref = new URL(new URL(baseUrl), ref).toString();
                } catch (IOException e) {
                    // a scheme URL cannot resolve (skd:, data:) stays as it is
                }
                out.append(lines[i], end, m.start(1)).append(ref);
                end = m.end(1);
            }
            lines[i] = out.append(lines[i].substring(end)).toString();
        }
        return TextUtils.join("\n", lines);
    }

    public static String unscramble(int... coded) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < coded.length; i++) out.append((char) (coded[i] ^ (43 + i % 11)));
        return out.toString();
    }

    public static WebResourceResponse silentHtml(String html) {
        return new WebResourceResponse("text/html", "utf-8",
                new ByteArrayInputStream(html.getBytes(StandardCharsets.UTF_8)));
    }

    /** Matches the host against the pattern, then against the sorted list by dot-separated suffix. */
    public static boolean isBlockedHost(String host) {
        if (host == null || host.isEmpty()) return false;
        if (blockedHostPattern.matcher(host).find()) return true;
        String[] hosts = blockedHosts;
        for (String candidate = host.toLowerCase(Locale.ROOT); Arrays.binarySearch(hosts, candidate) < 0; ) {
            int dot = candidate.indexOf('.');
            if (dot < 0) return false;
            dot++;
            // never reduce to a bare top-level domain
            if (candidate.indexOf('.', dot) < 0) return false;
            candidate = candidate.substring(dot);
        }
        return true;
    }

    public static boolean matchesLanguage(String line, String[][] aliases) {
        String language = extractAttribute(line, "LANGUAGE").toLowerCase(Locale.ROOT);
        String name = extractAttribute(line, "NAME").toLowerCase(Locale.ROOT);
        for (String code : aliases[0]) {
            if (language.equals(code)) return true;
        }
        for (String part : aliases[1]) {
            if (name.contains(part)) return true;
        }
        return false;
    }

    /** Loads the page natively and inserts the given markup right after its head tag. */
    public static WebResourceResponse fetchAndInject(WebResourceRequest request, String injection) {
        String url = request.getUrl().toString();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            for (Map.Entry<String, String> header : request.getRequestHeaders().entrySet()) {
                // the body is rewritten, so it has to arrive uncompressed
                if (!header.getKey().equalsIgnoreCase("Accept-Encoding")) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            connection.setRequestProperty("Sec-Fetch-Dest", "iframe");
            connection.setRequestProperty("Sec-Fetch-Mode", "navigate");
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null) connection.setRequestProperty("Cookie", cookie);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() == 200) {
                String page = readAll(connection.getInputStream());
                int head = page.indexOf("<head>");
                String html;
                if (head < 0) {
                    html = injection + page;
                } else {
                    head += 6;
                    html = page.substring(0, head) + injection + page.substring(head);
                }
                HashMap<String, String> headers = new HashMap<>();
                for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                    String key = entry.getKey();
                    if (key != null && !entry.getValue().isEmpty() && !key.equalsIgnoreCase("Content-Length")
                            && !key.equalsIgnoreCase("Content-Encoding")
                            && !key.toLowerCase(Locale.ROOT).startsWith("content-security-policy")) {
                        headers.put(key, entry.getValue().get(0));
                    }
                }
                return new WebResourceResponse("text/html", "utf-8", 200, "OK", headers,
                        new ByteArrayInputStream(html.getBytes(StandardCharsets.UTF_8)));
            }
        } catch (IOException | RuntimeException e) {
        }
        return null;
    }

    public static int parseResolutionHeight(String line) {
        if (!line.startsWith("#EXT-X-STREAM-INF:")) return 0;
        // height is the second value
        Matcher m = Pattern.compile("RESOLUTION=\\d+x(\\d+)").matcher(line);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    public static String readAll(InputStream stream) throws IOException {
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            int read;
            while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
            return out.toString("UTF-8");
        }
    }

    public static void blockDialog(String kind, String origin, String message, JsResult result) {
        Log.w("BrironexGuard", "blocked " + kind + " from " + origin + ": " + message);
        result.cancel();
    }

    public static String setAttribute(String line, String name, String value) {
        boolean quoted = name.equals("LANGUAGE") || name.equals("NAME") || name.equals("GROUP-ID");
        String replacement = name + "=" + (quoted ? "\"" + value + "\"" : value);
        Matcher m = Pattern.compile("([:,])" + name + "=(\"[^\"]*\"|[^,]*)").matcher(line);
        if (m.find()) return line.substring(0, m.start()) + m.group(1) + replacement + line.substring(m.end());
        return line + "," + replacement;
    }

    /** Finds the video id for a proxied page; a 404 page means "not on this site". */
    public final WebResourceResponse serveProxiedPage(Uri uri) {
        String site = String.valueOf(uri.getQueryParameter("site"));
        String prefix = siteSlugs.get(site);
        String page = String.valueOf(uri.getQueryParameter("page"));
        Matcher m = pathPattern.matcher(page);
        if (prefix == null || !m.matches()) {
            WebResourceResponse response = silentHtml("<!doctype html><meta charset=utf-8><body style=\"background:#000;color:#999;font:14px sans-serif\">Not on this site" +
                    "<script>parent.postMessage({ type: \"brironex:not-found\" }, \"*\")</" + "script>");
            response.setStatusCodeAndReasonPhrase(404, "Not Found");
            return response;
        }
        String videoId = null;
        Matcher direct = videoIdPattern.matcher(fetchText(prefix + m.group(0) + "/"));
        if (direct.find()) videoId = direct.group(1);
        // otherwise search the site and compare the TMDB image ids the caller passed
        if (videoId == null) {
            HashSet<String> refs = new HashSet<>();
            for (String r : String.valueOf(uri.getQueryParameter("img")).split(","))
                if (r.matches("[A-Za-z0-9]+")) refs.add(r);
            if (!refs.isEmpty()) {
                Matcher epi = null;
                boolean episodeFound = true;
                if (m.group(1).equals("episode")) {
                    epi = resolutionSuffixPattern.matcher(m.group(2));
                    episodeFound = epi.find();
                }
                if (episodeFound) {
                    String section = epi != null ? "series" : "movies";
                    Pattern rel = Pattern.compile(
                        Pattern.quote(prefix + section + "/") + "([a-z0-9-]+)/");
                    HashSet<String> seen = new HashSet<>();
                    List<String> queries = uri.getQueryParameters("q");
                    int probes = 0;
                    search:
                    for (int qi = 0; qi < Math.min(4, queries.size()) && probes < 12; qi++) {
                        probes++;
                        Matcher r = rel.matcher(fetchText(
                            prefix + "?s=" + Uri.encode(queries.get(qi))));
                        int tried = 0;
                        while (r.find() && tried < 5 && probes < 12) {
                            String slug = r.group(1);
                            if (!seen.add(slug)) continue;
                            tried++;
                            probes++;
                            String child = fetchText(prefix + section + "/" + slug + "/");
                            String content = articlePattern.matcher(child).replaceAll("");
                            Matcher ti = tmdbImagePattern.matcher(content);
                            while (ti.find()) {
                                if (!refs.contains(ti.group(1))) continue;
                                // a movie's watch-page is the item page; an episode's
                                // watch-page sits at .../episode/<show>-<s>x<e>/
                                String video = epi != null
                                    ? fetchText(prefix + "episode/" + slug + "-" +
                                        epi.group(1) + "x" + epi.group(2) + "/")
                                    : child;
                                Matcher v = videoIdPattern.matcher(video);
                                if (v.find()) videoId = v.group(1);
                                break search;
                            }
                        }
                    }
                }
            }
        }
        if (videoId == null) {
            WebResourceResponse response = silentHtml("<!doctype html><meta charset=utf-8><body style=\"background:#000;color:#999;font:14px sans-serif\">Not on this site" +
                    "<script>parent.postMessage({ type: \"brironex:not-found\" }, \"*\")</" + "script>");
            response.setStatusCodeAndReasonPhrase(404, "Not Found");
            return response;
        }
        return silentHtml("<!doctype html><meta charset=utf-8><script>location.replace(\"" +
                          proxyBase + videoId + "\")</" + "script>");
    }

    public final void showMessage(final String text) {
        runOnUiThread(new ActionRunnable(this, text, (byte) 12));
    }

    public final void hideCustomView() {
        if (customView == null) return;
        ((ViewGroup) getWindow().getDecorView()).removeView(customView);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        customView = null;
        WebChromeClient.CustomViewCallback callback = customViewCallback;
        if (callback != null) callback.onCustomViewHidden();
        customViewCallback = null;
    }

    public final String fetchText(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() == 200) return readAll(connection.getInputStream());
        } catch (IOException e) {
        }
        return "";
    }

    /** Records audio track names and makes the tracks of the chosen language the default. */
    public final String preferAudioLanguage(String playlist, String url) {
        String[][] aliases = languageAliases.get(audioLanguage);
        String[] lines = playlist.split("\n", -1);
        HashSet<String> groups = new HashSet<>();
        for (String line : lines) {
            if (line.startsWith("#EXT-X-MEDIA:") && line.contains("TYPE=AUDIO")) {
                String mediaUri = extractAttribute(line, "URI");
                if (!mediaUri.isEmpty()) {
                    try {
                        String label = extractAttribute(line, "LANGUAGE") + " " + extractAttribute(line, "NAME");
                        audioNames.put(new URL(new URL(url), mediaUri).toString(), label.trim());
                    } catch (IOException e) {
                    }
                }
                if (aliases != null && matchesLanguage(line, aliases)) {
                    groups.add(extractAttribute(line, "GROUP-ID"));
                }
            }
        }
        if (groups.isEmpty()) return playlist;
        ArrayList<String> preferred = new ArrayList<>();
        ArrayList<String> others = new ArrayList<>();
        ArrayList<String> out = new ArrayList<>();
        int insertAt = -1;
        lines:
        for (String line : lines) {
            if (line.startsWith("#EXT-X-MEDIA:") && line.contains("TYPE=AUDIO")
                    && groups.contains(extractAttribute(line, "GROUP-ID"))) {
                if (insertAt < 0) insertAt = out.size();
                if (matchesLanguage(line, aliases) && !preferred.isEmpty()) {
                    // only one default per group
                    for (String chosen : preferred) {
                        if (extractAttribute(chosen, "GROUP-ID").equals(extractAttribute(line, "GROUP-ID"))) {
                            others.add(setAttribute(line, "DEFAULT", "NO"));
                            continue lines;
                        }
                    }
                }
                if (matchesLanguage(line, aliases)) {
                    preferred.add(setAttribute(setAttribute(line, "DEFAULT", "YES"), "AUTOSELECT", "YES"));
                } else {
                    others.add(setAttribute(line, "DEFAULT", "NO"));
                }
            } else {
                out.add(line);
            }
        }
        out.addAll(insertAt, others);
        out.addAll(insertAt, preferred);
        Log.i("BrironexGuard", "audio: " + audioLanguage + " made the default in " + Uri.parse(url).getHost());
        return TextUtils.join("\n", out);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 41 || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        final Uri uri = data.getData();
        new Thread(new ActionRunnable(this, uri, (byte) 11)).start();
    }

    @Override
    public final void onBackPressed() {
        // fullscreen video exits first, otherwise the page decides
        if (customView != null) {
            hideCustomView();
            return;
        }
        webView.evaluateJavascript("window.brironexBack ? window.brironexBack() : false", new JsResultCallback(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView.setWebContentsDebuggingEnabled(
            (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        getWindow().setStatusBarColor(0xFF07070B);
        getWindow().setNavigationBarColor(0xFF07070B);

        webView = new WebView(this);
        webView.setBackgroundColor(0xFF07070B);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        userAgent = settings.getUserAgentString();
        webView.addJavascriptInterface(new MainActivity.Bridge(this, 0), "BrironexApp");
        webView.setWebViewClient(new WebRequestClient(this, (byte) 0));
        webView.setWebChromeClient(new WebChromeClientImpl(this));
        webView.setDownloadListener(new DownloadHandler());

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF07070B);
        root.addView(webView);
        root.setOnApplyWindowInsetsListener(new InsetsListener());
        setContentView(root);

        root.getViewTreeObserver().addOnPreDrawListener(
            new LayoutPreDrawListener(this, root));
        root.postDelayed(new DelayedTask(this, (byte) 1), 4000L);

        if (Build.VERSION.SDK_INT >= 33)
            BackInvokeHelper.registerBackCallback(getOnBackInvokedDispatcher(), new BackCallback(this));

        new Thread(new DelayedTask(this, (byte) 2), "adlist").start();
        setupWebView(webView);
        if (savedInstanceState == null) webView.loadUrl(
                "https://appassets.androidplatform.net/index.html");
        else webView.restoreState(savedInstanceState);
    }

    @Override
    public final void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        webView.saveState(bundle);
    }

    /** Script to insert into a fetched page, or null when the page needs none. */
    public final String injectionScript(String page) {
        if (page.contains(unscramble(72, 69, 67, 75, 66, 81, 94, 65, 29, 64, 80, 72, 68, 2, 94, 67, 81, 72, 87, 65))
                && "hindi".equals(audioLanguage)) {
            return unscramble(23, 95, 78, 92, 70, 64, 69, 12, 27, 82, 64, 69, 79, 89, 71, 64, 94, 25, 27, 72, 66, 84,
                    89, 12, 67, 19, 31, 28, 85, 93, 93, 81, 8, 27, 23, 91, 79, 93, 16, 69, 15, 64, 81, 65, 98, 66, 89,
                    75, 93, 70, 80, 94, 27, 82, 64, 69, 79, 89, 71, 64, 94, 25, 27, 72, 93, 83, 3, 7, 6, 64, 17, 1, 3,
                    2, 26, 79, 86, 71, 73, 76, 92, 102, 94, 69, 87, 65, 66, 84, 71, 4, 89, 7, 20, 66, 84, 70, 70, 70,
                    91, 86, 69, 75, 6, 14, 84, 94, 92, 86, 29, 78, 93, 77, 95, 14, 77, 13, 106, 111, 29, 71, 89, 66, 79,
                    72, 0, 76, 81, 93, 94, 27, 80, 90, 72, 89, 64, 75, 65, 68, 31, 67, 70, 81, 71, 82, 127, 72, 66, 74,
                    83, 69, 93, 65, 117, 89, 71, 4, 10, 76, 90, 68, 69, 93, 93, 19, 28, 2, 2, 75, 71, 67, 68, 84, 64,
                    27, 82, 64, 69, 79, 89, 71, 64, 94, 25, 80, 26, 79, 71, 78, 88, 88, 92, 65, 16, 30, 108, 111, 71,
                    31, 3, 110, 72, 90, 78, 16, 28, 18, 123, 93, 91, 79, 69, 81, 116, 74, 68, 80, 18, 30, 20, 125, 66,
                    66, 73, 71, 83, 123, 67, 83, 71, 91, 70, 11, 100, 68, 64, 75, 89, 24, 29, 29, 64, 80, 88, 88, 5, 76,
                    1, 89, 95, 92, 86, 70, 97, 78, 84, 89, 82, 83, 23, 22, 27, 78, 29, 110, 27, 113, 22, 71, 73, 24, 83,
                    27, 72, 86, 27, 72, 64, 68, 77, 68, 24, 24, 9, 87, 91, 91, 78, 17, 28, 83, 93, 85, 69, 71, 65, 90,
                    72, 93, 77, 95, 14, 89, 13, 85, 93, 80, 65, 88, 78, 66, 89, 0, 94, 69, 84, 64, 74, 103, 80, 71, 73,
                    78, 90, 64, 66, 25, 21, 69, 93, 81, 78, 67, 10, 7, 20, 89, 87, 26, 69, 18, 19, 93, 2, 95, 75, 78,
                    84, 72, 97, 71, 85, 65, 78, 18, 28, 7, 84, 83, 93, 87, 82, 70, 124, 69, 88, 72, 92, 89, 81, 93, 26,
                    71, 29, 14, 93, 2, 93, 66, 78, 73, 25, 27, 29, 87, 84, 95, 79, 69, 6, 73, 69, 95, 81, 71, 93, 90,
                    69, 4, 4, 85, 82, 25, 76, 79, 31, 1, 5, 27, 5, 80, 7, 7, 25, 13, 29, 64, 87, 71, 66, 92, 89, 16);
        }
        if (siteMarkerPattern.matcher(page).find()) {
            String server = null;
            if ("hindi".equals(audioLanguage)) server = unscramble(72, 77, 65, 66, 70, 67, 69, 93);
            return unscramble(23, 95, 78, 92, 70, 64, 69, 12, 71, 70, 76, 80, 79, 66, 64, 92, 68, 17, 66, 14,
                    126, 102, 100, 98, 3, 94, 78, 66, 66, 87, 27, 88, 90, 72, 77, 65, 125, 91, 95, 67, 83, 84, 81, 27,
                    76, 73, 89, 103, 91, 85, 92, 26, 20, 66, 87, 17, 92, 95, 75, 73, 67, 22, 27, 79, 72, 18, 80, 81, 10,
                    7, 20)
                    + (server == null ? "delete p.server;" : "p.server='" + server + "';")
                    + unscramble(71, 67, 78, 79, 67, 99, 69, 93, 65, 85, 82, 78, 2, 94, 75, 91, 121, 69, 87, 94, 28, 18,
                    93, 78, 23, 94, 93, 85, 87, 65, 20, 24, 127, 120, 99, 99, 0, 92, 68, 67, 91, 93, 83, 92, 77, 85, 5,
                    94, 6, 25, 76, 81, 82, 64, 86, 67, 4, 72, 7, 84, 77, 13, 29, 64, 87, 71, 66, 92, 89, 16);
        }
        if (!pageMarkerPattern.matcher(page).find()) return null;
        return "<script>try{"
                + ("hindi".equals(audioLanguage)
                ? unscramble(71, 67, 78, 79, 67, 99, 69, 93, 65, 85, 82, 78, 2, 94, 75, 91, 121, 69, 87, 94, 28, 18,
                93, 69, 73, 87, 2, 86, 80, 68, 92, 70, 92, 95, 73, 0, 94, 93, 95, 71, 91, 87, 81, 71, 12, 0, 10, 106,
                106, 124, 121, 123, 20, 29)
                : unscramble(71, 67, 78, 79, 67, 99, 69, 93, 65, 85, 82, 78, 2, 95, 75, 66, 95, 71, 87, 122, 64, 80,
                70, 4, 10, 88, 70, 84, 72, 31, 85, 85, 67, 68, 94, 68, 90, 74, 29, 65, 64, 92, 66, 92, 79, 73, 95, 9,
                6))
                + "}catch(e){}</script>";
    }

    public abstract void setupWebView(WebView webView);
}
