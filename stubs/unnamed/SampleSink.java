/*
 * Stand-in for media3's TrackOutput (not served by any registry here): takes one track's format,
 * its sample bytes and the commits that cut the bytes into samples.
 */
package unnamed;

import java.io.IOException;

public interface SampleSink {
    void setFormat(StreamFormat format);

    /** Reads up to length bytes of sample data from input; -1 at its end when allowEndOfInput. */
    int appendData(StreamInput input, int length, boolean allowEndOfInput) throws IOException;

    /**
     * Makes a sample of the size bytes that end offset bytes before the last byte appended.
     * encryptionKey is null for a clear sample.
     */
    void commitSample(long timeUs, int flags, int size, int offset, byte[] encryptionKey);
}
