/*
 * Stand-in for media3's ProgressiveMediaSource (not served by any registry here): reads its URL
 * through the progressive data-source factory; keeps the extractors factory, DRM manager and load
 * error policy.
 */
package unnamed;

public final class ProgressiveMediaSource extends MediaSourceItem {
    public final ValueSupplier extractorsFactory;
    public final DrmProvider drmSessionManager;
    public final LoadErrorHandlingPolicy loadErrorPolicy;

    public ProgressiveMediaSource(MediaItem mediaItem, MediaDataSourceFactory dataSourceFactory, ValueSupplier extractorsFactory, DrmProvider drmSessionManager, LoadErrorHandlingPolicy loadErrorPolicy) {
        super(mediaItem, dataSourceFactory);
        this.extractorsFactory = extractorsFactory;
        this.drmSessionManager = drmSessionManager;
        this.loadErrorPolicy = loadErrorPolicy;
    }
}
