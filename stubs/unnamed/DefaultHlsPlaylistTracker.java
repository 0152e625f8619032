/*
 * Stand-in for media3's DefaultHlsPlaylistTracker (not served by any registry here): the
 * data-source factory, load error policy and playlist parser factory it loads playlists with.
 */
package unnamed;

public final class DefaultHlsPlaylistTracker {
    public final FilteringFactory dataSourceFactory;
    public final LoadErrorHandlingPolicy loadErrorPolicy;
    public final HlsPlaylistParserFactory parserFactory;

    public DefaultHlsPlaylistTracker(FilteringFactory dataSourceFactory, LoadErrorHandlingPolicy loadErrorPolicy, HlsPlaylistParserFactory parserFactory) {
        this.dataSourceFactory = dataSourceFactory;
        this.loadErrorPolicy = loadErrorPolicy;
        this.parserFactory = parserFactory;
    }
}
