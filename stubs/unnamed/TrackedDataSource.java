/*
 * Stand-in for media3's StatsDataSource (not served by any registry here): passes everything to
 * the wrapped source.
 */
package unnamed;

import android.net.Uri;

import java.io.IOException;
import java.util.Map;

/**
 * Forwards every call to upstream and keeps no counts, unlike media3's StatsDataSource, which
 * tallies bytes read.
 */
public final class TrackedDataSource implements StreamSource {
    public final StreamSource upstream;

    public TrackedDataSource(StreamSource upstream) {
        this.upstream = upstream;
    }

    @Override
    public long open(ReadSpec spec) throws IOException {
        return upstream.open(spec);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return upstream.read(buffer, offset, length);
    }

    @Override
    public Map getResponseHeaders() {
        return upstream.getResponseHeaders();
    }

    @Override
    public Uri getUri() {
        return upstream.getUri();
    }

    @Override
    public void close() throws StreamSourceException {
        upstream.close();
    }

    @Override
    public void addTransferListener(TransferObserver observer) {
        upstream.addTransferListener(observer);
    }
}
