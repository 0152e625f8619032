/*
 * Stand-in for media3's SampleQueue (not served by any registry here): a SampleSink that keeps the
 * bytes appended and the samples committed from them. offset is added to each committed sample's
 * time; offsetChanged says the offset changed since the format was last set.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public final class SampleBuffer implements SampleSink {
    public long offset;
    public boolean offsetChanged;
    public StreamFormat format;
    /** Bytes appended and not yet in a committed sample. */
    public final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    public final ArrayList<Sample> samples = new ArrayList<>();
    public final byte[] scratch = new byte[32 * 1024];

    /** One committed sample. */
    public static final class Sample {
        public final long timeUs;
        public final int flags;
        public final byte[] data;
        public final byte[] encryptionKey;

        public Sample(long timeUs, int flags, byte[] data, byte[] encryptionKey) {
            this.timeUs = timeUs;
            this.flags = flags;
            this.data = data;
            this.encryptionKey = encryptionKey;
        }
    }

    @Override
    public void setFormat(StreamFormat format) {
        this.format = format;
        offsetChanged = false;
    }

    @Override
    public int appendData(StreamInput input, int length, boolean allowEndOfInput) throws IOException {
        int read = input.read(scratch, 0, Math.min(length, scratch.length));
        if (read == -1) {
            if (allowEndOfInput) return -1;
            throw new EOFException();
        }
        pending.write(scratch, 0, read);
        return read;
    }

    @Override
    public void commitSample(long timeUs, int flags, int size, int offset, byte[] encryptionKey) {
        byte[] appended = pending.toByteArray();
        int end = appended.length - offset;
        samples.add(new Sample(timeUs + this.offset, flags, Arrays.copyOfRange(appended, end - size, end), encryptionKey));
        // The bytes after the sample stay for the next one.
        pending.reset();
        pending.write(appended, end, offset);
    }
}
