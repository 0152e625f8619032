/*
 * Stand-in for media3's HttpDataSource.RequestProperties and, made with an upstream factory, for
 * the DASH manifest data-source factory (not served by any registry here): the properties and a
 * snapshot of them made on demand (set to null when they change); createDataSource() asks upstream.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RequestProperties implements SourceFactory {
    public final SourceFactory upstream;
    public final Map properties = new HashMap();
    public Map snapshot;

    public RequestProperties() {
        this(null);
    }

    public RequestProperties(SourceFactory upstream) {
        this.upstream = upstream;
    }

    public synchronized Map getSnapshot() {
        if (snapshot == null) {
            snapshot = Collections.unmodifiableMap(new HashMap(properties));
        }
        return snapshot;
    }

    @Override
    public StreamSource createDataSource() {
        return upstream.createDataSource();
    }
}
