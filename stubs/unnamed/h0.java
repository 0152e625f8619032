/*
 * Stand-in for media3's HttpDataSource.RequestProperties and, made with an upstream factory, for
 * the DASH manifest data-source factory (not served by any registry here): f the properties, g a
 * snapshot of them made on demand (set to null when f changes); createDataSource() asks upstream.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class h0 implements SourceFactory {
    public final SourceFactory upstream;
    public final Map f = new HashMap();
    public Map g;

    public h0() {
        this(null);
    }

    public h0(SourceFactory upstream) {
        this.upstream = upstream;
    }

    public synchronized Map a() {
        if (g == null) {
            g = Collections.unmodifiableMap(new HashMap(f));
        }
        return g;
    }

    @Override
    public StreamSource createDataSource() {
        return upstream.createDataSource();
    }
}
