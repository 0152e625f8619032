/*
 * Stand-in for media3's HlsMediaSource.Factory (not served by any registry here): the HLS
 * data-source factory (over the given one), the extractor factory (none until set), what the
 * extractor factory is given, the playlist parser factory, the playlist tracker factory, the DRM
 * parts, the load error policy, chunkless preparation, session keys and the elapsed real time offset
 * (unset).
 */
package androidx.media3.exoplayer.hls;

import unnamed.SourceFactory;
import unnamed.FilteringFactory;
import unnamed.ListenerEvent;
import unnamed.HlsPlaylistParserFactory;
import unnamed.DefaultHlsExtractorFactory;
import unnamed.DrmProvider;
import unnamed.LoadErrorHandlingPolicy;
import unnamed.PlaybackSession;

public final class HlsMediaSource$Factory {
    public final FilteringFactory dataSourceFactory;
    public DefaultHlsExtractorFactory extractorFactory;
    public boolean parseSubtitlesDuringExtraction = true;
    public int payloadReaderFlags;
    public HlsPlaylistParserFactory playlistParserFactory = new HlsPlaylistParserFactory();
    public ListenerEvent playlistTrackerFactory = new ListenerEvent((byte) 7);
    public DrmProvider drmProvider = DrmProvider.NONE;
    public DrmProvider drmSessionManagerProvider = DrmProvider.NONE;
    public LoadErrorHandlingPolicy loadErrorPolicy = new LoadErrorHandlingPolicy(-1);
    public boolean allowChunklessPreparation;
    public boolean useSessionKeys;
    public long elapsedRealTimeOffsetMs = PlaybackSession.TIME_UNSET;

    public HlsMediaSource$Factory(SourceFactory dataSourceFactory) {
        this.dataSourceFactory = new FilteringFactory(dataSourceFactory);
    }
}
