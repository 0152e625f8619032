/*
 * Stand-in for media3's filtering manifest parser, filtering HLS playlist parser factory and HLS
 * data-source factory (not served by any registry here): the manifest parser filtered, the
 * playlist parser factory filtered, and the data-source factory HLS reads through.
 */
package unnamed;

public final class FilteringFactory extends HlsPlaylistParserFactory implements ManifestParser, SourceFactory {
    public ManifestParser manifestParser;
    public HlsPlaylistParserFactory playlistParserFactory;
    public SourceFactory dataSourceFactory;

    public FilteringFactory() {
    }

    public FilteringFactory(ManifestParser parser) {
        this.manifestParser = parser;
    }

    public FilteringFactory(SourceFactory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public StreamSource createDataSource() {
        return dataSourceFactory.createDataSource();
    }
}
