/*
 * Tracks an AudioTrack's timestamp state in a small state machine where each state sets the
 * polling interval. The constructor wraps the track, reads its sample rate and enters state 0.
 */
package unnamed;

import android.media.AudioTrack;

public final class AudioTimestampTracker {

    public byte state;
    public long lastUpdateTime;
    public int pollIntervalUs;
    public long lastFramePosition;
    public long lastTimestampNanos;
    public long lastTimestampPosition;
    public final TimestampListener listener;
    public final int sampleRate;
    public final AudioTrackTimestamp timestamp;

    public AudioTimestampTracker(AudioTrack track, TimestampListener listener) {
        this.timestamp = new AudioTrackTimestamp(track);
        this.sampleRate = track.getSampleRate();
        this.listener = listener;
        setState(0);
    }

    /**
     * State 0 resets position data: frame position 0, lastTimestampPosition -1, lastTimestampNanos
     * TIME_UNSET, and lastUpdateTime as nanoTime divided by 1000. The interval is 10000
     * for states 0 and 1, 10000000 for states 2 and 3 and 500000 for state 4; any other value goes
     * to Checks.fail().
     */
    public final void setState(int state) {
        this.state = (byte) state;
        if (state == 0) {
            this.lastFramePosition = 0L;
            this.lastTimestampPosition = -1L;
            this.lastTimestampNanos = PlaybackSession.TIME_UNSET;
            this.lastUpdateTime = System.nanoTime() / 1000;
            this.pollIntervalUs = 10000;
            return;
        }
        if (state == 1) {
            this.pollIntervalUs = 10000;
            return;
        }
        if (state != 2 && state != 3) {
            if (state == 4) {
                this.pollIntervalUs = 500000;
                return;
            } else {
                Checks.fail();
                return;
            }
        }
        this.pollIntervalUs = 10000000;
    }
}
