/*
 * Stand-in for media3's DefaultDashChunkSource.Factory (not served by any registry here): a is the
 * data-source factory for the chunks.
 */
package unnamed;

public final class p8 {
    public final SourceFactory a;

    public p8(SourceFactory dataSourceFactory) {
        this.a = dataSourceFactory;
    }
}
