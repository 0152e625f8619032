/*
 * Stand-in for media3's ProgressiveMediaSource (not served by any registry here): reads its URL
 * through the progressive data-source factory; keeps the extractors factory b, DRM manager c and
 * load error policy d.
 */
package unnamed;

public final class mu extends i4 {
    public final t1 b;
    public final u9 c;
    public final b20 d;

    public mu(io mediaItem, zp dataSourceFactory, t1 extractorsFactory, u9 drmSessionManager, b20 loadErrorPolicy) {
        super(mediaItem, dataSourceFactory);
        this.b = extractorsFactory;
        this.c = drmSessionManager;
        this.d = loadErrorPolicy;
    }
}
