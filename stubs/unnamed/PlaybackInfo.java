/*
 * Stand-in for media3's PlaybackInfo (not served by any registry here): the timeline (the period
 * uids of the sources), the playing and loading periods, the playback state (1 idle, 2 buffering,
 * 3 ready, 4 ended), the buffered position and total buffered duration (us), and the position (us)
 * taken at elapsed real time updateTimeMs; positionAdvancing while the position moves on with real
 * time. withEstimatedPosition() gives a copy with the position estimated now, withLoadingPeriod(id)
 * one with a loading period.
 */
package unnamed;

import android.os.SystemClock;

public final class PlaybackInfo {
    public StreamState timeline;
    public PlayerId periodId;
    public PlayerId loadingPeriodId;
    public int playbackState = 1;
    public boolean positionAdvancing;
    public long bufferedPositionUs;
    public long totalBufferedDurationUs;
    public long positionUs;
    public long updateTimeMs;

    public PlaybackInfo(StreamState timeline, PlayerId period) {
        this.timeline = timeline;
        this.periodId = period;
        this.loadingPeriodId = period;
        this.updateTimeMs = SystemClock.elapsedRealtime();
    }

    public PlaybackInfo copy() {
        PlaybackInfo copy = new PlaybackInfo(timeline, periodId);
        copy.loadingPeriodId = loadingPeriodId;
        copy.playbackState = playbackState;
        copy.positionAdvancing = positionAdvancing;
        copy.bufferedPositionUs = bufferedPositionUs;
        copy.totalBufferedDurationUs = totalBufferedDurationUs;
        copy.positionUs = positionUs;
        copy.updateTimeMs = updateTimeMs;
        return copy;
    }

    public long estimateUs() {
        return positionAdvancing ? positionUs + (SystemClock.elapsedRealtime() - updateTimeMs) * 1000L : positionUs;
    }

    public void setPosition(long us) {
        positionUs = us;
        updateTimeMs = SystemClock.elapsedRealtime();
    }

    public PlaybackInfo withEstimatedPosition() {
        PlaybackInfo copy = copy();
        copy.setPosition(estimateUs());
        return copy;
    }

    public PlaybackInfo withLoadingPeriod(PlayerId loadingPeriod) {
        PlaybackInfo copy = copy();
        copy.loadingPeriodId = loadingPeriod;
        return copy;
    }

    /** A copy in the given state, its position taken now and no longer moving. */
    public PlaybackInfo withState(int state) {
        PlaybackInfo copy = withEstimatedPosition();
        copy.playbackState = state;
        copy.positionAdvancing = false;
        return copy;
    }
}
