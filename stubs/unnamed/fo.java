/*
 * Stand-in for media3's MediaItem.LocalConfiguration (not served by any registry here): the URI a
 * and the stream keys b.
 */
package unnamed;

import android.net.Uri;

public final class fo {
    public final Uri a;
    public final ru b;

    public fo(Uri uri, ru streamKeys) {
        this.a = uri;
        this.b = streamKeys;
    }
}
