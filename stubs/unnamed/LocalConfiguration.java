/*
 * Stand-in for media3's MediaItem.LocalConfiguration (not served by any registry here): the URI and
 * the stream keys.
 */
package unnamed;

import android.net.Uri;

public final class LocalConfiguration {
    public final Uri uri;
    public final StreamState streamKeys;

    public LocalConfiguration(Uri uri, StreamState streamKeys) {
        this.uri = uri;
        this.streamKeys = streamKeys;
    }
}
