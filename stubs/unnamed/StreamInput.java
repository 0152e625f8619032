/*
 * Stand-in for media3's DefaultExtractorInput (not served by any registry here): reads an opened
 * source onwards from position, keeping the position; length is the end position, or -1 when
 * unknown.
 */
package unnamed;

import java.io.IOException;

public final class StreamInput {
    public final StreamSource source;
    public long position;
    public final long length;

    public StreamInput(StreamSource source, long position, long length) {
        this.source = source;
        this.position = position;
        this.length = length;
    }

    /** Reads up to length bytes; -1 at the end of the input. */
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int read = source.read(buffer, offset, length);
        if (read > 0) position += read;
        return read;
    }
}
