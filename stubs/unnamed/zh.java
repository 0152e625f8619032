/*
 * Stand-in for media3's HlsMediaSource (not served by any registry here): reads its playlist URL
 * through the HLS data-source factory; the extractor, DRM, error policy, playlist tracker and
 * timing settings go unused here.
 */
package unnamed;

public final class zh extends i4 {
    public zh(io mediaItem, d3 dataSourceFactory, ha extractorFactory, u9 drmProvider, u9 drmSessionManager,
              ua loadErrorPolicy, la playlistTracker, long elapsedRealTimeOffsetMs, boolean allowChunklessPreparation,
              int useSessionKeys) {
        super(mediaItem, dataSourceFactory);
        jo.a("media3.exoplayer.hls");
    }
}
