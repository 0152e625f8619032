/*
 * Stand-in for media3's StatsDataSource (not served by any registry here): passes everything to
 * the wrapped source while counting the bytes read and keeping the URI last opened.
 */
package unnamed;

import android.net.Uri;

import java.io.IOException;
import java.util.Map;

public final class TrackedDataSource implements StreamSource {
    public final StreamSource upstream;
    public long bytesRead;
    public Uri lastOpenedUri;

    public TrackedDataSource(StreamSource upstream) {
        this.upstream = upstream;
    }

    @Override
    public long open(ReadSpec spec) throws IOException {
        lastOpenedUri = spec.uri;
        long length = upstream.open(spec);
        // The source may have been sent elsewhere (a redirect): keep where it ended up.
        if (upstream.getUri() != null) lastOpenedUri = upstream.getUri();
        return length;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int read = upstream.read(buffer, offset, length);
        if (read != -1) bytesRead += read;
        return read;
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
