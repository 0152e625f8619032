/*
 * Stand-in for media3's DashMediaSource (not served by any registry here): reads its manifest URL
 * through the manifest data-source factory; keeps the chunk source factory b, manifest parser c,
 * DRM managers d and e, load error policy f, fallback live offset g (ms) and minimum live start
 * position h (us).
 */
package unnamed;

public final class l8 extends i4 {
    public final p8 b;
    public final es c;
    public final u9 d;
    public final u9 e;
    public final ua f;
    public final long g;
    public final long h;

    public l8(io mediaItem, p8 chunkSourceFactory, es manifestParser, h0 manifestDataSourceFactory, u9 drmProvider,
              u9 drmSessionManager, ua loadErrorPolicy, long fallbackTargetLiveOffsetMs, long minLiveStartPositionUs) {
        super(mediaItem, manifestDataSourceFactory);
        this.b = chunkSourceFactory;
        this.c = manifestParser;
        this.d = drmProvider;
        this.e = drmSessionManager;
        this.f = loadErrorPolicy;
        this.g = fallbackTargetLiveOffsetMs;
        this.h = minLiveStartPositionUs;
        jo.a("media3.exoplayer.dash");
    }
}
