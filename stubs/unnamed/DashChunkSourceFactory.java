/*
 * Stand-in for media3's DefaultDashChunkSource.Factory (not served by any registry here): the data-source
 * factory for the chunks.
 */
package unnamed;

public final class DashChunkSourceFactory {
    public final SourceFactory dataSourceFactory;

    public DashChunkSourceFactory(SourceFactory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
    }
}
