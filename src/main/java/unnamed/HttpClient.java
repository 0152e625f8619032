/*
 * One native HTTP request for window.BrironexTV.fetch: redirects are not followed (the caller
 * reads Location and decides), Set-Cookie values are kept for the page.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

public final class HttpClient {

    /** The page's headers are set after the user agent, so a User-Agent of its own wins. */
    public static HttpResponse execute(String method, String url, Map<String, String> headers, byte[] body,
                                       int timeoutMs, String userAgent) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setInstanceFollowRedirects(false);
            con.setRequestMethod(method);
            con.setConnectTimeout(timeoutMs);
            con.setReadTimeout(timeoutMs);
            if (userAgent != null) con.setRequestProperty("User-Agent", userAgent);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                con.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                con.setDoOutput(true);
                try (OutputStream out = con.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = con.getResponseCode();
            ArrayList<String> cookies = new ArrayList<>();
            // Walked by index, which keeps the order the server sent them in.
            for (int i = 0; con.getHeaderField(i) != null; i++) {
                if ("Set-Cookie".equalsIgnoreCase(con.getHeaderFieldKey(i))) cookies.add(con.getHeaderField(i));
            }
            String location = con.getHeaderField("Location");
            // Error bodies come from getErrorStream, which is null when there is none.
            InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream input = in) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = input.read(buffer)) > 0) bytes.write(buffer, 0, n);
                }
            }
            return new HttpResponse(status, cookies, location == null ? "" : location, bytes.toByteArray());
        } finally {
            con.disconnect();
        }
    }
}
