/*
 * Stand-in for media3's DRM session manager (provider) and the other small factories its sources
 * take (not served by any registry here), by kind: 0 no DRM (NONE), 19 the subtitle parser factory.
 * get(item) gives the DRM session manager for a media item: none, since the stand-in plays no DRM.
 */
package unnamed;

public final class DrmProvider {
    public static final DrmProvider NONE = new DrmProvider((byte) 0);

    public final byte kind;

    public DrmProvider(byte kind) {
        this.kind = kind;
    }

    public DrmProvider get(MediaItem mediaItem) {
        return NONE;
    }
}
