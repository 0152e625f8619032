/*
 * Stand-in for media3's ExoPlayer (not served by any registry here), without decoding or
 * rendering. Its calls belong to the looper it was made on. setSources and prepare start a load:
 * the playback thread (ue) hands it to a loader thread, which reads the source's URL through the
 * source's data-source factory; the result comes back on the session's looper, where the listeners
 * are told either state 1 and the error, or the video size, the first frame and state 3 (state 2
 * was told when the load began). Position, duration, seek, play-when-ready and stop are plain
 * state; playing with a known duration, the session's looper goes to state 4 (ended) when the
 * position reaches it, and a seek back from there goes to state 3. playbackInfo is changed in
 * place, so a subclass holding the same object sees it too.
 */
package unnamed;

import android.os.Looper;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class PlaybackSession {
    public static final long TIME_UNSET = -9223372036854775807L;

    public final Looper applicationLooper;
    public final tz handler;
    public final bl listeners;
    public final ue internal;
    public final os playbackInfo;
    public TrackFormat videoFormat;
    public v7 tracks = new v7(ru.i);
    public List sources = new ArrayList();
    public int sourceIndex;
    public boolean playWhenReady;
    public long durationMs = TIME_UNSET;
    public int loadId;
    public final Runnable endCheck = this::scheduleEnd;

    public PlaybackSession() {
        Looper looper = Looper.myLooper();
        this.applicationLooper = looper != null ? looper : Looper.getMainLooper();
        this.handler = new tz(applicationLooper, null);
        this.listeners = new bl(applicationLooper, null);
        this.internal = new ue();
        this.playbackInfo = new os(ru.i, ht.c);
    }

    public void verifyThread() {
        if (Thread.currentThread() != applicationLooper.getThread()) {
            throw new IllegalStateException("Player is accessed on the wrong thread");
        }
    }

    /**
     * Replaces the sources; index -1 means the first. The position is startPositionMs, or 0 when it
     * is unset or resetPosition is set. A prepared session loads the new source at once.
     */
    public void setSources(List sources, int index, long startPositionMs, boolean resetPosition) {
        this.sources = new ArrayList(sources);
        this.sourceIndex = index == -1 ? 0 : index;
        loadId++;
        tracks = new v7(ru.i);
        videoFormat = null;
        durationMs = TIME_UNSET;
        os info = playbackInfo;
        info.a = new ru(this.sources.toArray());
        info.b = this.sources.isEmpty() ? ht.c : new ht(this.sources.get(sourceIndex));
        info.k = info.b;
        info.setPosition(resetPosition || startPositionMs == TIME_UNSET ? 0L : startPositionMs * 1000L);
        if (info.e != 1 && !this.sources.isEmpty()) {
            startLoad();
            setState(2);
            listeners.d();
        }
    }

    /** From idle with a source: starts loading it and tells state 2. */
    public void prepare() {
        if (playbackInfo.e != 1 || sources.isEmpty()) {
            return;
        }
        startLoad();
        setState(2);
        listeners.d();
    }

    public void setPlayWhenReady(int reason, boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        os info = playbackInfo;
        info.setPosition(info.estimateUs());
        info.p = playWhenReady && info.e == 3;
        scheduleEnd();
    }

    /** While playing with a known duration: state 4 once the position reaches it. */
    public void scheduleEnd() {
        handler.a.removeCallbacks(endCheck);
        if (!playbackInfo.p || durationMs == TIME_UNSET) {
            return;
        }
        long left = durationMs - playbackInfo.estimateUs() / 1000L;
        if (left > 0) {
            handler.a.postDelayed(endCheck, left);
            return;
        }
        setState(4);
        listeners.d();
    }

    public long getCurrentPosition() {
        long positionMs = playbackInfo.estimateUs() / 1000L;
        return durationMs != TIME_UNSET ? Math.min(positionMs, durationMs) : positionMs;
    }

    public void seekTo(long positionMs) {
        playbackInfo.setPosition(positionMs * 1000L);
        if (playbackInfo.e == 4 && positionMs < durationMs) {
            setState(3);
            listeners.d();
        }
        scheduleEnd();
    }

    public Holder getCurrentTracks() {
        return tracks;
    }

    public long getDuration() {
        return durationMs;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** Drops any load and goes idle, keeping sources and position; error, when given, is told. */
    public void stopInternal(PlayerError error) {
        loadId++;
        setState(1);
        if (error != null) {
            listeners.e(10, new ea((byte) 1, error));
        }
        listeners.d();
    }

    public void startLoad() {
        loadId++;
        internal.k.b(1, new SourceLoad(this, (MediaSourceItem) sources.get(sourceIndex), loadId)).b();
    }

    /** Queues a state change for the listeners when the state changes. */
    public void setState(int state) {
        os info = playbackInfo;
        if (info.e == state) {
            return;
        }
        info.setPosition(info.estimateUs());
        info.e = state;
        info.p = playWhenReady && state == 3;
        listeners.e(4, new ea((byte) 0, state));
        scheduleEnd();
    }

    /** A load's result, on the session's looper; ignored once released or replaced by a newer one. */
    public void loaded(SourceLoad load) {
        if (load.id != loadId || internal.K) {
            return;
        }
        if (load.error != null) {
            setState(1);
            listeners.e(10, new ea((byte) 1, errorFor(load.error)));
        } else {
            tracks = load.tracks;
            durationMs = load.durationMs;
            videoFormat = null;
            GroupIterator groups = tracks.groups.listIterator(0);
            while (groups.hasNext() && videoFormat == null) {
                TrackGroupInfo group = (TrackGroupInfo) groups.next();
                for (int i = 0; i < group.length && group.group.type == 2; i++) {
                    if (group.isTrackSelected(i)) {
                        videoFormat = group.getFormat(i);
                        break;
                    }
                }
            }
            int width = videoFormat == null ? 0 : Math.max(0, videoFormat.width);
            int height = videoFormat == null ? 0 : Math.max(0, videoFormat.height);
            listeners.e(25, new ea((byte) 2, new VideoDimensions(width, height, 1.0F)));
            listeners.e(26, new ea((byte) 3));
            setState(3);
        }
        listeners.d();
    }

    /**
     * 2004 with the HttpStatusException as cause for an HTTP error status; otherwise, with the
     * failure as cause, 2001 when the host is unknown or the connection failed, 2002 on a timeout,
     * 2000 for other I/O failures, 1000 for anything else.
     */
    public static PlayerError errorFor(Exception failure) {
        for (Throwable t = failure; t != null; t = t.getCause()) {
            if (t instanceof HttpStatusException) {
                return new PlayerError(2004, t);
            }
        }
        for (Throwable t = failure; t != null; t = t.getCause()) {
            if (t instanceof UnknownHostException || t instanceof ConnectException) {
                return new PlayerError(2001, failure);
            }
            if (t instanceof SocketTimeoutException) {
                return new PlayerError(2002, failure);
            }
        }
        return new PlayerError(failure instanceof IOException ? 2000 : 1000, failure);
    }
}
