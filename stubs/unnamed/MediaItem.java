/*
 * Stand-in for media3's MediaItem (not served by any registry here): id, clipping, local
 * configuration (the URI), live configuration, metadata and request metadata.
 */
package unnamed;

public final class MediaItem {
    public final String mediaId;
    public final ClippingConfigurationBuilder clippingConfiguration;
    public final LocalConfiguration localConfiguration;
    public final LiveConfiguration liveConfiguration;
    public final MediaMetadata mediaMetadata;
    public final RequestMetadata requestMetadata;

    public MediaItem(String mediaId, ClippingConfigurationBuilder clipping, LocalConfiguration localConfiguration, LiveConfiguration liveConfiguration, MediaMetadata metadata, RequestMetadata requestMetadata) {
        this.mediaId = mediaId;
        this.clippingConfiguration = clipping;
        this.localConfiguration = localConfiguration;
        this.liveConfiguration = liveConfiguration;
        this.mediaMetadata = metadata;
        this.requestMetadata = requestMetadata;
    }
}
