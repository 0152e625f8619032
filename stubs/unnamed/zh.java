/*
 * Stand-in for media3's HlsMediaSource (not served by any registry here): reads its playlist URL
 * through the HLS data-source factory; keeps the extractor factory b, DRM managers c and d, load
 * error policy e, playlist tracker f, elapsed real time offset g, chunkless preparation h and the
 * session key use i.
 */
package unnamed;

public final class zh extends i4 {
    public final ha b;
    public final u9 c;
    public final u9 d;
    public final ua e;
    public final la f;
    public final long g;
    public final boolean h;
    public final int i;

    public zh(io mediaItem, d3 dataSourceFactory, ha extractorFactory, u9 drmProvider, u9 drmSessionManager,
              ua loadErrorPolicy, la playlistTracker, long elapsedRealTimeOffsetMs, boolean allowChunklessPreparation,
              int useSessionKeys) {
        super(mediaItem, dataSourceFactory);
        this.b = extractorFactory;
        this.c = drmProvider;
        this.d = drmSessionManager;
        this.e = loadErrorPolicy;
        this.f = playlistTracker;
        this.g = elapsedRealTimeOffsetMs;
        this.h = allowChunklessPreparation;
        this.i = useSessionKeys;
        jo.a("media3.exoplayer.hls");
    }
}
