/*
 * Reads one query parameter, given with its "=" (such as "g="), from a URL.
 */
package unnamed;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class UrlParams {
    /** The decoded value, or null when the URL has no such parameter or an empty one. */
    public static String find(String url, String name) {
        int query = url.indexOf('?');
        if (query < 0) return null;
        int end = url.indexOf('#', query);
        for (String part : url.substring(query + 1, end < 0 ? url.length() : end).split("&")) {
            if (part.startsWith(name) && part.length() > name.length()) {
                return URLDecoder.decode(part.substring(name.length()), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
