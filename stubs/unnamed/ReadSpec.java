/*
 * Stand-in for media3's DataSpec (not served by any registry here): where and how much of a
 * resource to read.
 */
package unnamed;

import android.net.Uri;

import java.util.Map;

public final class ReadSpec {
    public final Uri uri;
    /** 1 GET, 2 POST. */
    public final int httpMethod;
    public final byte[] httpBody;
    public final Map<String, String> httpRequestHeaders;
    public final long position;
    /** -1 when unbounded. */
    public final long length;
    public final String key;
    public final int flags;

    public ReadSpec(Uri uri, int httpMethod, byte[] httpBody, Map httpRequestHeaders, long position,
                    long length, String key, int flags) {
        this.uri = uri;
        this.httpMethod = httpMethod;
        this.httpBody = httpBody;
        this.httpRequestHeaders = httpRequestHeaders;
        this.position = position;
        this.length = length;
        this.key = key;
        this.flags = flags;
    }

    public ReadSpec(Uri uri) {
        this(uri, 1, null, java.util.Collections.emptyMap(), 0, -1, null, 0);
    }

    /** The same resource read from offset bytes further on. */
    public ReadSpec startingAt(long offset) {
        return new ReadSpec(uri, httpMethod, httpBody, httpRequestHeaders, position + offset,
                length == -1 ? -1 : length - offset, key, flags);
    }
}
