/*
 * Stand-in for media3's filtering manifest parser, filtering HLS playlist parser factory and HLS
 * data-source factory (not served by any registry here): d the manifest parser filtered, e the
 * playlist parser factory filtered, f the data-source factory HLS reads through.
 */
package unnamed;

public final class d3 extends gi implements es, SourceFactory {
    public es d;
    public gi e;
    public SourceFactory f;

    public d3() {
    }

    public d3(es parser) {
        this.d = parser;
    }

    public d3(SourceFactory dataSourceFactory) {
        this.f = dataSourceFactory;
    }

    @Override
    public StreamSource createDataSource() {
        return f.createDataSource();
    }
}
