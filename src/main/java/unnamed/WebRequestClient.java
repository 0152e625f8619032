/*
 * Decides, for WebViews, which navigations go ahead and which sub-requests are blocked, rewritten
 * or served locally, in one of two modes picked by the mode byte. In mode 0 the owner is the
 * player activity: ad hosts get empty 204 replies, requests are fed to the activity's loader,
 * selected pages are refetched with scripts injected, HLS playlists are rewritten, and the app's
 * own asset host is served from bundled files. In any other mode the owner is a WebViewHolder, and
 * the client only checks navigations against the holder's last URL and blanks blocked hosts.
 * Shared state such as the throttle timestamp, the loader and the audio settings lives on the
 * owner, not here.
 */
package unnamed;

import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.brironex.WebPlayerActivity;
import app.brironex.tv.TvActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONObject;

/**
 * Final WebViewClient whose behaviour depends wholly on the mode and owner set at construction.
 */
public final class WebRequestClient extends WebViewClient {

    /**
     * Cast by the handlers to WebViewHolder when mode is nonzero and to WebPlayerActivity or
     * TvActivity when mode is 0, so the two must be passed to match.
     */
    public final Object owner;
    /**
     * Only zero versus nonzero is tested; each handler takes its first branch for any nonzero
     * value.
     */
    public final byte mode;

    public WebRequestClient(Object object, byte index) {
        this.mode = index;
        this.owner = object;
    }

    /**
     * Returns true to stop the WebView from loading the URL itself and false to let it load.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        int mode =
            this.mode;
        boolean block = false;
        String scheme = "";
        
        if (mode != 0) {
            final WebViewHolder holder =
                (WebViewHolder) this.owner;
                
            final String host = request.getUrl().getHost();
            if (host != null) {
                final String currentUrl = holder.url;
                final String[] parts1 =
                    currentUrl.toLowerCase(Locale.ROOT).split("\\.");
                final String rootCurrent =
                    parts1.length >= 2
                        ? parts1[parts1.length - 2]
                        : "";
                        
                if (!rootCurrent.isEmpty()) {
                    final String[] parts2 =
                        host.toLowerCase(Locale.ROOT).split("\\.");
                    final String rootNext =
                        parts2.length >= 2
                            ? parts2[parts2.length - 2]
                            : scheme;
                    if (rootNext.equals(rootCurrent)) {
                        block = true;
                    }
                }
            }
            // The flag is inverted: a matching root means false, so the WebView loads it.
            return !block;
        }

        // In mode 0 only two cases load: the asset host in the main frame, and unblocked http or
        // https sub-frame requests. Everything else is stopped and logged.
        Uri url = request.getUrl();
        final String protocol;
        if (url.getScheme() != null) {
            protocol = url.getScheme();
        } else {
            protocol = "";
        }

        final String host;
        host = url.getHost();

        // The app's own asset pages may load in the main frame
        if (request.isForMainFrame() && "appassets.androidplatform.net".equals(host)) {
            return false;
        }

        // A main-frame request that is not for the asset host, or a sub-frame request with another
        // scheme, takes the else branch and is refused.
        if (!request.isForMainFrame()
            && (protocol.equals("https")
            || protocol.equals("http"))) {
            if (!WebPlayerActivity.isBlockedHost(host)) {
                return false;
            }
            Log.w(
                "BrironexGuard",
                "blocked ad page " + host
            );
        } else {
            Log.w(
                "BrironexGuard",
                (request.isForMainFrame() ? "blocked redirect " : "blocked app link ") +
                url
            );
        }
        return true;
    }

    /**
     * Only mode 0 reacts; any other mode keeps the base class behaviour.
     */
    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        if (this.mode != 0) {
            super.onReceivedHttpError(
                view,
                request,
                response
            );
            return;
        }

        final WebPlayerActivity activity =
            (WebPlayerActivity) this.owner;

        // A missing response counts as status 0, which never matches 404 or 410.
        final int status =
            response == null
                ? 0
                : response.getStatusCode();

        if (!request.isForMainFrame()
            && (status == 404 || status == 410)) {

            final Map<String, String> headers =
                request.getRequestHeaders();

            final String accept =
                headers == null
                    ? null
                    : headers.get("Accept");

            if (accept == null
                || accept.contains("text/html")) {

                activity.showMessage(
                    "window.brironexHttpError && window.brironexHttpError("
                        + JSONObject.quote(
                            request.getUrl().toString()
                        )
                        + ","
                        + status
                        + ")"
                );
            }
        }
    }

    /**
     * Returning null lets the WebView fetch the request normally; a returned response replaces the
     * network reply.
     */
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Outside mode 0 the only intervention is an empty 204 for blocked hosts.
        if (this.mode != 0) {
            final String host = request.getUrl().getHost();
            if (host != null && WebPlayerActivity.isBlockedHost(host)) {
                return new WebResourceResponse("text/plain", "utf-8", 204, "No Content", null, new ByteArrayInputStream(new byte[0]));
            }
            return null;
        }

        final Uri url =
            request.getUrl();

        // Everything except the asset host is handled first; asset-host requests fall through to
        // the local serving at the end.
        if (
            !"appassets.androidplatform.net"
                .equals(url.getHost())
        ) {
            final String host =
                url.getHost() == null
                    ? ""
                    : url.getHost();

            if (
                WebPlayerActivity.isBlockedHost(
                    host
                )
            ) {
                Log.w(
                    "BrironexGuard",
                    "blocked ad " +
                    host
                );

                return new WebResourceResponse(
                    "text/plain",
                    "utf-8",
                    204,
                    "No Content",
                    null,
                    new ByteArrayInputStream(
                        new byte[0]
                    )
                );
            }

            // This part needs the owner to be a TvActivity, and runs only while its loader has a
            // source URL.
            final TvActivity tv =
                (TvActivity) (WebPlayerActivity)
                    this.owner;

            final Loader loader =
                tv.loader;

            if (loader != null
                && loader.getSourceUrl() != null) {
                final Map<String, String> headers =
                    request.getRequestHeaders();

                final String accept =
                    TvActivity.headerValue(
                        "Accept",
                        headers
                    );

                // A request counts as media if its Accept starts with video/ or audio/, or if it
                // is a sub-frame request with a Range header; header names are looked up without
                // regard to case.
                final boolean mediaAccept =
                    (accept != null
                        && (
                            accept.startsWith("video/")
                                || accept.startsWith(
                                    "audio/"
                                )
                        ))
                        || (TvActivity
                            .headerValue(
                                "Range",
                                headers
                            )
                            != null
                            && !request
                                .isForMainFrame());

                final String url2 =
                    request.getUrl()
                        .toString();

                final String encoded =
                    UrlParams.find(
                        url2,
                        "g="
                    );

                final Loader activeLoader =
                    tv.loader;

                // A URL carrying a g= parameter is handed to a ResolveTask on the main thread,
                // together with the loader's source URL and the request headers, and the page gets
                // an empty 204 instead.
                if (encoded != null) {
                    final String source =
                        activeLoader.getSourceUrl();

                    tv.mainHandler.post(
                        new ResolveTask(
                            tv,
                            encoded,
                            source,
                            headers
                        )
                    );

                    return new WebResourceResponse(
                        "text/plain",
                        "utf-8",
                        204,
                        "No Content",
                        null,
                        new ByteArrayInputStream(
                            new byte[0]
                        )
                    );
                }

                // Every other request is reported to the loader, flagged as media or not, before
                // any blocking below.
                activeLoader.trackRequest(
                    url2,
                    headers,
                    mediaAccept
                );

                // While tv.armed is set, sub-frame media is blanked: either media by header, or a
                // URL whose part before the first ? or # matches MEDIA_EXTENSIONS.
                if (tv.armed
                    && !request
                        .isForMainFrame()) {
                    if (mediaAccept
                        || TvActivity
                            .MEDIA_EXTENSIONS
                            .matcher(
                            url2.split(
                                "[?#]",
                                2
                            )[0]
                        )
                            .find()) {
                        return new WebResourceResponse(
                            "text/plain",
                            "utf-8",
                            204,
                            "No Content",
                            null,
                            new ByteArrayInputStream(
                                new byte[0]
                            )
                        );
                    }
                }
            }

            // The checks from here run for every non-asset host, whether or not the TvActivity
            // branch above ran.
            final boolean isHlsManifest = WebPlayerActivity.hlsPattern.matcher(url.toString()).find();

            if (isHlsManifest) {
                final WebPlayerActivity player = (WebPlayerActivity) this.owner;

                final long now = SystemClock.uptimeMillis();

                // Throttle to at most one task per second
                if (now - player.pendingTimestamp >= 1000L) {
                    player.pendingTimestamp = now;
                    player.webView.post(new DelayedTask(player, (byte) 0));
                }
            }

            // Logging only: if the URL is a known audio track, its name is written to the log.
            String hin = (String) ((WebPlayerActivity) this.owner).audioNames.get(url.toString());
            if (hin != null) Log.i("BrironexGuard", "audio track loaded: " + hin + " (" + url.getHost() + ")");

            if (WebPlayerActivity.scriptPattern.matcher(url.toString()).find()) {
                HashMap labels = WebPlayerActivity.languageLabels;
                // The injected script needs a label for the current audioLanguage; without one the
                // request goes on to the later checks.
                if (labels.containsKey(((WebPlayerActivity) this.owner).audioLanguage) && !request.isForMainFrame()) {
                    WebResourceResponse fixed = WebPlayerActivity.fetchAndInject(request,
                            new StringBuilder(WebPlayerActivity.unscramble(23, 95, 78, 92, 70, 64, 69, 12, 71, 70,
                            76, 80, 64, 66, 77, 78, 92, 98, 70, 92, 70, 84, 76, 73, 3, 93, 74, 68,
                            120, 70, 86, 89, 29, 12, 90, 68, 74, 93, 89, 87, 70, 9, 91, 71, 66, 67,
                            67, 20, 75, 69, 83, 21, 31, 19))
                            .append((String) labels.get(((WebPlayerActivity) this.owner).audioLanguage))
                            .append("')}catch(e){}</script>").toString());
                    if (fixed != null) Log.i("BrironexGuard", "audio: " + ((WebPlayerActivity) this.owner).audioLanguage
                            + WebPlayerActivity.unscramble(11, 92, 68, 77, 68, 85, 85, 18, 90, 90, 21, 125, 69, 73, 124, 70, 86, 69));
                    // A null result from fetchAndInject is returned as is, so the WebView then
                    // loads the request itself.
                    return fixed;
                }
            }

            // For sub-frame pages matching hostMarkerPattern, the injected script removes "; wv"
            // and the Version/x.y token from navigator.userAgent and drops the "Android WebView"
            // entry from NavigatorUAData brands.
            if (WebPlayerActivity.hostMarkerPattern.matcher(url.toString()).find() && !request.isForMainFrame()) {
                return WebPlayerActivity.fetchAndInject(request,
                        "<script>(()=>{try{const ua=navigator.userAgent.replace('; wv)',')').replace(/Version\\/\\d+\\.\\d+ /,'');Object.defineProperty(Navigator.prototype,'userAgent',{get:()=>ua,configurable:true});if(window.NavigatorUAData){const b=Object.getOwnPropertyDescriptor(NavigatorUAData.prototype,'brands').get;Object.defineProperty(NavigatorUAData.prototype,'brands',{get(){return b.call(this).filter(x=>x.brand!=='Android WebView')},configurable:true})}}catch(e){}})()</script>");
            }
            // Refetches the matching page and, if injectionPattern finds a URL in its body,
            // answers with a tiny HTML page that calls location.replace to that URL. Any other
            // outcome returns null, so the WebView fetches normally.
            if (WebPlayerActivity.mediaTagPattern.matcher(url.toString()).find() && !request.isForMainFrame()) {
                try {
                    HttpURLConnection con = (HttpURLConnection) new URL(request.getUrl().toString()).openConnection();
                    // Accept-Encoding is not copied, so the body reaches readAll as the connection
                    // decodes it rather than in an encoding the page asked for.
                    for (Map.Entry<String, String> header : request.getRequestHeaders().entrySet()) {
                        if (!header.getKey().equalsIgnoreCase("Accept-Encoding")) {
                            con.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }

                    // Cookies come from the WebView's CookieManager because this connection does
                    // not share the WebView's cookie store.
                    String c = CookieManager.getInstance().getCookie(request.getUrl().toString());
                    if (c != null) con.setRequestProperty("Cookie", c);
                    con.setConnectTimeout(8000);
                    con.setReadTimeout(10000);
                    int status = con.getResponseCode();
                    if ((status == 404 || status == 410) || status != 200) return null;
                    Matcher m = WebPlayerActivity.injectionPattern.matcher(WebPlayerActivity.readAll(con.getInputStream()));
                    if (!m.find()) return null;
                    Log.i("BrironexGuard", "player only: " + m.group(1));
                    return WebPlayerActivity.silentHtml("<!doctype html><meta charset=utf-8><script>location.replace(" + JSONObject.quote(m.group(1)) + ")</script>");
                } catch (IOException | RuntimeException e) {
                    return null;
                }
            }

            // injectionScript is asked only for sub-frame requests; a non-null script sends
            // the request through fetchAndInject and returns its result, even null.
            String requestInjection = request.isForMainFrame() ? null : ((WebPlayerActivity) this.owner).injectionScript(url.toString());
            if (requestInjection != null) {
                WebResourceResponse response = WebPlayerActivity.fetchAndInject(request, requestInjection);
                if (response != null) Log.i("BrironexGuard", "audio: " + ((WebPlayerActivity) this.owner).audioLanguage + " server preset in " + url.getHost());
                return response;
            }
            if (!"GET".equals(request.getMethod()) || request.isForMainFrame()) return null;

            // String.valueOf turns a missing Accept header into "null", which never contains
            // "text/html".
            String accept =
                String.valueOf(
                    request.getRequestHeaders()
                        .get("Accept")
                );

            String path =
                String.valueOf(
                    request.getUrl()
                        .getPath()
                );

            // Only sub-frame GETs that are not HTML, not static assets by path, and that match
            // requestFilterPattern are proxied below; all others load normally.
            if (accept.contains("text/html")
                || WebPlayerActivity
                    .staticAssetPattern
                    .matcher(
                    path
                )
                    .find()
                || !WebPlayerActivity
                    .requestFilterPattern
                    .matcher(
                    request.getUrl()
                        .toString()
                )
                    .find()) {
                return null;
            }

            final WebPlayerActivity player = (WebPlayerActivity) this.owner;
            String targetUrl = request.getUrl().toString();
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(targetUrl).openConnection();
                for (Map.Entry<String, String> header : request.getRequestHeaders().entrySet()) {
                    if (!header.getKey().equalsIgnoreCase("Accept-Encoding")) {
                        con.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                String c = CookieManager.getInstance().getCookie(targetUrl);
                if (c != null) con.setRequestProperty("Cookie", c);
                con.setConnectTimeout(10000);
                con.setReadTimeout(15000);

                int status = con.getResponseCode();
                // Error bodies come from getErrorStream, which can be null, hence the empty
                // fallback.
                InputStream body = status >= 400 ? con.getErrorStream() : con.getInputStream();
                if (body == null) body = new ByteArrayInputStream(new byte[0]);

                Map<String, String> headers = new HashMap<>();
                // The null key, which holds the status line, is skipped and only the first value
                // of each header is kept. Content-Length and Content-Encoding are dropped because
                // the body passed on may be decoded or rewritten.
                for (Map.Entry<String, List<String>> h : con.getHeaderFields().entrySet()) {
                    String k = h.getKey();
                    if (k != null && !h.getValue().isEmpty()
                        && !k.equalsIgnoreCase("Content-Length")
                        && !k.equalsIgnoreCase("Content-Encoding")) {
                        headers.put(k, h.getValue().get(0));
                    }
                }

                // Parameters are cut from the content type, e.g. "application/vnd.apple.mpegurl;
                // charset=utf-8" becomes "application/vnd.apple.mpegurl".
                String mime = con.getContentType() == null ? "application/octet-stream" : con.getContentType().split(";")[0].trim();
                // WebResourceResponse rejects an empty reason phrase, so "OK" stands in when the
                // server gives none.
                String reason = con.getResponseMessage() == null || con.getResponseMessage().isEmpty() ? "OK" : con.getResponseMessage();
                // mark(16) covers the 7 bytes peeked next, so reset() puts the stream back at its
                // start.
                body = new BufferedInputStream(body);
                ((BufferedInputStream) body).mark(16);

                // Peek at the start of the body to detect an HLS playlist
                byte[] head = new byte[7];
                int read = 0;
                // read() may return fewer bytes than asked, so it loops until 7 bytes or end of
                // stream.
                while (read < 7) {
                    int r = body.read(head, read, 7 - read);
                    if (r <= 0) break;
                    read += r;
                }
                body.reset();

                // "#EXTM3U" is exactly 7 bytes; a body starting with it is read whole, given to
                // preferAudioLanguage, and its entries made absolute against targetUrl.
                if (read == 7 && new String(head, StandardCharsets.UTF_8).equals("#EXTM3U")) {
                    body = new ByteArrayInputStream(WebPlayerActivity.absolutizePlaylist(player.preferAudioLanguage(WebPlayerActivity.readAll(body), targetUrl), targetUrl).getBytes(StandardCharsets.UTF_8));
                }

                return new WebResourceResponse(mime, "utf-8", status, reason, headers, body);
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }

        // Asset-host paths: a null path counts as "/", "/" and "/index.html" serve the bundled
        // index.html, and "/anime-player" is delegated to serveProxiedPage.
        String path;

        if (url.getPath() == null) {
            path = "/";
        } else {
            path = url.getPath();
        }

        try {
            if (path.equals("/") || path.equals("/index.html")) {
                return new WebResourceResponse("text/html", "utf-8", ((WebPlayerActivity) this.owner).getAssets().open("index.html"));
            }

            if (path.equals("/anime-player")) {
                return ((WebPlayerActivity) this.owner).serveProxiedPage(url);
            }
        } catch (IOException e) {
            // An asset that fails to open is only logged; control then falls to the 404 reply
            // below.
            Log.w("BrironexGuard", "could not serve " + url + ": " + e);
        }

        // Any other asset-host path gets a plain-text 404 rather than null, so the request never
        // reaches the network.
        WebResourceResponse response = new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("Not found".getBytes(StandardCharsets.UTF_8)));
        response.setStatusCodeAndReasonPhrase(404, "Not Found");
        return response;
    }
}
