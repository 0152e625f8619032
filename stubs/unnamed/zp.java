/*
 * Stand-in for the data-source factories media3's sources are built with (not served by any
 * registry here), over the HTTP factory a, by kind: 0 (progressive) patches what it reads with the
 * MKV plan, 1 (HLS) reads as it is.
 */
package unnamed;

public final class zp implements SourceFactory {
    public final na a;
    public final byte b;

    public zp(na upstream, byte kind) {
        this.a = upstream;
        this.b = kind;
    }

    @Override
    public StreamSource createDataSource() {
        switch (b) {
            case 0:
                return new MkvPlanDataSource(a.createDataSource(), a);
            default:
                return a.createDataSource();
        }
    }
}
