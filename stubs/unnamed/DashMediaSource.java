/*
 * Stand-in for media3's DashMediaSource (not served by any registry here): reads its manifest URL
 * through the manifest data-source factory; the chunk source, parser, DRM, error policy and live
 * settings go unused here.
 */
package unnamed;

public final class DashMediaSource extends MediaSourceItem {
    public DashMediaSource(MediaItem mediaItem, DashChunkSourceFactory chunkSourceFactory, ManifestParser manifestParser, RequestProperties manifestDataSourceFactory, DrmProvider drmProvider,
              DrmProvider drmSessionManager, LoadErrorHandlingPolicy loadErrorPolicy, long fallbackTargetLiveOffsetMs, long minLiveStartPositionUs) {
        super(mediaItem, manifestDataSourceFactory);
        MediaLibraryInfo.registerModule("media3.exoplayer.dash");
    }
}
