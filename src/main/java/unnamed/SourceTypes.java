/*
 * The stream types of a SourceRequest, told from its address, and the media source kind each is
 * played with: 0 and 1 HLS, 2 DASH, 3 progressive.
 */
package unnamed;

import java.util.Locale;

public final class SourceTypes {
    public static final int HLS = 1;
    public static final int DASH = 2;
    public static final int PROGRESSIVE = 3;
    /** An HLS stream served by several mirror copies. */
    public static final int MIRROR = 4;

    public static int typeOf(String url) {
        String path = url.split("[?#]", 2)[0].toLowerCase(Locale.ROOT);
        if (path.endsWith(".mpd")) return DASH;
        if (path.endsWith(".m3u8") || path.contains("/hls/")) return HLS;
        return path.matches(".*\\.(mp4|mkv|webm|m4v|mov|ts)$") ? PROGRESSIVE : HLS;
    }

    public static int ordinalOf(int type) {
        switch (type) {
            case HLS: return 0;
            case MIRROR: return 1;
            case DASH: return 2;
            default: return 3;
        }
    }
}
