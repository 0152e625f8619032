/*
 * Holds an AudioTrack with one reusable AudioTimestamp and mutable frame and time fields; only
 * construction happens here, so those fields start at zero or false.
 */
package unnamed;

import android.media.AudioTimestamp;
import android.media.AudioTrack;

public final class AudioTrackTimestamp {
    public final AudioTimestamp timestamp;
    public final AudioTrack track;
    public long frameBase;
    public boolean timestampValid;
    public long wrapOffset;
    public long lastFramePos;
    public long lastNanoTime;

    public AudioTrackTimestamp(AudioTrack audioTrack) {
        this.track = audioTrack;
        this.timestamp = new AudioTimestamp();
    }
}
