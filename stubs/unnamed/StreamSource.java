/*
 * Stand-in for media3's DataSource (not served by any registry here): a source of bytes that is
 * opened at a ReadSpec, read and closed.
 */
package unnamed;

import android.net.Uri;

import java.io.IOException;
import java.util.Map;

public interface StreamSource {
    /** Opens the source; returns the number of bytes that can be read, or -1 when unknown. */
    long open(ReadSpec spec) throws IOException;

    /** Reads up to length bytes; -1 at the end of the input. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    Map getResponseHeaders();

    Uri getUri();

    void close() throws StreamSourceException;

    void addTransferListener(TransferObserver observer);
}
