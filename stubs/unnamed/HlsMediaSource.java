/*
 * Stand-in for media3's HlsMediaSource (not served by any registry here): reads its playlist URL
 * through the HLS data-source factory; the extractor, DRM, error policy, playlist tracker and
 * timing settings go unused here.
 */
package unnamed;

public final class HlsMediaSource extends MediaSourceItem {
    public HlsMediaSource(MediaItem mediaItem, FilteringFactory dataSourceFactory, DefaultHlsExtractorFactory extractorFactory, DrmProvider drmProvider, DrmProvider drmSessionManager,
              LoadErrorHandlingPolicy loadErrorPolicy, DefaultHlsPlaylistTracker playlistTracker, long elapsedRealTimeOffsetMs, boolean allowChunklessPreparation,
              int useSessionKeys) {
        super(mediaItem, dataSourceFactory);
        MediaLibraryInfo.registerModule("media3.exoplayer.hls");
    }
}
