/*
 * Stand-in for media3's Format (not served by any registry here): the format of a track's samples,
 * given by its MIME type. A format queues no data of its own, so its flush drops nothing.
 */
package unnamed;

public class StreamFormat implements Flusher {
    public final String sampleMimeType;

    public StreamFormat(String sampleMimeType) {
        this.sampleMimeType = sampleMimeType;
    }

    @Override
    public void flush() {
    }
}
