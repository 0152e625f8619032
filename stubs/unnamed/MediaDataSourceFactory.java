/*
 * Stand-in for the data-source factories media3's sources are built with (not served by any
 * registry here), over the HTTP factory, by kind: 0 (progressive) patches what it reads with the
 * MKV plan, 1 (HLS) reads as it is.
 */
package unnamed;

public final class MediaDataSourceFactory implements SourceFactory {
    public final DefaultHttpDataSourceFactory upstream;
    public final byte kind;

    public MediaDataSourceFactory(DefaultHttpDataSourceFactory upstream, byte kind) {
        this.upstream = upstream;
        this.kind = kind;
    }

    @Override
    public StreamSource createDataSource() {
        switch (kind) {
            case 0:
                return new MkvPlanDataSource(upstream.createDataSource(), upstream);
            default:
                return upstream.createDataSource();
        }
    }
}
