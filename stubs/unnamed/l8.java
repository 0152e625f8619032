/*
 * Stand-in for media3's DashMediaSource (not served by any registry here): reads its manifest URL
 * through the manifest data-source factory; the chunk source, parser, DRM, error policy and live
 * settings go unused here.
 */
package unnamed;

public final class l8 extends i4 {
    public l8(io mediaItem, p8 chunkSourceFactory, es manifestParser, h0 manifestDataSourceFactory, u9 drmProvider,
              u9 drmSessionManager, ua loadErrorPolicy, long fallbackTargetLiveOffsetMs, long minLiveStartPositionUs) {
        super(mediaItem, manifestDataSourceFactory);
        jo.a("media3.exoplayer.dash");
    }
}
