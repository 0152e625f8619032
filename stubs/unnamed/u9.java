/*
 * Stand-in for media3's DRM session manager (provider) and the other small factories its sources
 * take (not served by any registry here), by kind a: 0 no DRM (g), 19 the subtitle parser factory.
 * J(item) gives the DRM session manager for a media item: none, since the stand-in plays no DRM.
 */
package unnamed;

public final class u9 {
    public static final u9 g = new u9((byte) 0);

    public final byte a;

    public u9(byte kind) {
        this.a = kind;
    }

    public u9 J(io mediaItem) {
        return g;
    }
}
