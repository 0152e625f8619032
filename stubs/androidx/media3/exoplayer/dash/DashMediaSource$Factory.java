/*
 * Stand-in for media3's DashMediaSource.Factory (not served by any registry here): the manifest
 * data-source factory and the chunk source factory, both over the given one; the DRM parts, the load
 * error policy, the fallback target live offset (ms) and the minimum live start position (us).
 */
package androidx.media3.exoplayer.dash;

import unnamed.SourceFactory;
import unnamed.RequestProperties;
import unnamed.DashChunkSourceFactory;
import unnamed.DrmProvider;
import unnamed.LoadErrorHandlingPolicy;

public final class DashMediaSource$Factory {
    public final RequestProperties manifestDataSourceFactory;
    public final DashChunkSourceFactory chunkSourceFactory;
    public DrmProvider drmSessionManagerProvider = DrmProvider.NONE;
    public DrmProvider drmProvider = DrmProvider.NONE;
    public LoadErrorHandlingPolicy loadErrorPolicy = new LoadErrorHandlingPolicy(-1);
    public long fallbackTargetLiveOffsetMs = 30_000L;
    public long minLiveStartPositionUs = 5_000_000L;

    public DashMediaSource$Factory(SourceFactory dataSourceFactory) {
        this.manifestDataSourceFactory = new RequestProperties(dataSourceFactory);
        this.chunkSourceFactory = new DashChunkSourceFactory(dataSourceFactory);
    }
}
