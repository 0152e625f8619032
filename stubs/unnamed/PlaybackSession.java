/*
 * Stand-in for media3's ExoPlayer (not served by any registry here), without decoding or
 * rendering. Its calls belong to the looper it was made on. setSources and prepare start a load:
 * the playback thread (InternalPlayer) hands it to a loader thread, which reads the source's URL
 * through the source's data-source factory; the result comes back on the session's looper, where
 * the listeners are told either state 1 and the error, or the video size, the first frame and state
 * 3 (state 2 was told when the load began). Position, duration, seek, play-when-ready and stop are
 * plain state; playing with a known duration, the session's looper goes to state 4 (ended) when the
 * position reaches it, and a seek back from there goes to state 3.
 * It also holds the parts the controller's written-out release steps use: the bandwidth meter from
 * the builder, the analytics collector, the locks held while active (the three here and the
 * AudioBecomingNoisyManager's), the device id helper (API 34+), the listener following the
 * SurfaceHolder, and a Surface of the player's own (never made here). Renderer messages and the
 * surface size go nowhere, as no renderer exists.
 */
package unnamed;

import android.os.Build;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class PlaybackSession {
    public static final long TIME_UNSET = -9223372036854775807L;

    public final Looper applicationLooper;
    public final HandlerWrapper handler;
    public final ListenerSet listeners;
    public final InternalPlayer internal;
    public PlaybackInfo playbackInfo;
    public TrackFormat videoFormat;
    public Holder tracks = new Holder(StreamState.EMPTY);
    public List sources = new ArrayList();
    public int sourceIndex;
    public boolean playWhenReady;
    public long durationMs = TIME_UNSET;
    public int loadId;
    public final Runnable endCheck = this::scheduleEnd;
    public final DefaultBandwidthMeter bandwidthMeter;
    public final DefaultAnalyticsCollector analyticsCollector;
    public final PlayerLock wakeLock = new PlayerLock();
    public final PlayerLock wifiLock = new PlayerLock();
    public final PlayerLock audioFocusLock = new PlayerLock();
    public final AudioBecomingNoisyManager audioBecomingNoisyManager;
    public final DeviceIdHelper deviceIdHelper;
    public final ComponentListener componentListener;
    public Surface ownSurface;
    public SurfaceHolder surfaceHolder;
    public boolean surfaceHolderSet;
    public boolean scalingModeSet;
    public boolean released;
    public int frameRateStrategy;

    public PlaybackSession(PlayerBuilder builder) {
        Looper looper = Looper.myLooper();
        this.applicationLooper = looper != null ? looper : Looper.getMainLooper();
        this.handler = new HandlerWrapper(applicationLooper, null);
        this.listeners = new ListenerSet(applicationLooper, null);
        this.internal = new InternalPlayer();
        this.playbackInfo = new PlaybackInfo(StreamState.EMPTY, PlayerId.UNSET);
        this.bandwidthMeter = (DefaultBandwidthMeter) builder.bandwidthMeterSupplier.value;
        this.analyticsCollector = new DefaultAnalyticsCollector(applicationLooper);
        this.audioBecomingNoisyManager = new AudioBecomingNoisyManager(this);
        this.componentListener = audioBecomingNoisyManager.listener;
        this.deviceIdHelper = Build.VERSION.SDK_INT >= 34 ? new DeviceIdHelper(builder.context) : null;
        MediaLibraryInfo.registerModule("media3.exoplayer");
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
        tracks = new Holder(StreamState.EMPTY);
        videoFormat = null;
        durationMs = TIME_UNSET;
        PlaybackInfo info = playbackInfo;
        info.timeline = new StreamState(this.sources.toArray());
        info.periodId = this.sources.isEmpty() ? PlayerId.UNSET : new PlayerId(this.sources.get(sourceIndex));
        info.loadingPeriodId = info.periodId;
        info.setPosition(resetPosition || startPositionMs == TIME_UNSET ? 0L : startPositionMs * 1000L);
        if (info.playbackState != 1 && !this.sources.isEmpty()) {
            startLoad();
            setState(2);
            listeners.flushEvents();
        }
    }

    /** From idle with a source: starts loading it and tells state 2. */
    public void prepare() {
        if (playbackInfo.playbackState != 1 || sources.isEmpty()) {
            return;
        }
        startLoad();
        setState(2);
        listeners.flushEvents();
    }

    public void setPlayWhenReady(int reason, boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        PlaybackInfo info = playbackInfo;
        info.setPosition(info.estimateUs());
        info.positionAdvancing = playWhenReady && info.playbackState == 3;
        scheduleEnd();
    }

    /** While playing with a known duration: state 4 once the position reaches it. */
    public void scheduleEnd() {
        handler.handler.removeCallbacks(endCheck);
        if (!playbackInfo.positionAdvancing || durationMs == TIME_UNSET) {
            return;
        }
        long left = durationMs - playbackInfo.estimateUs() / 1000L;
        if (left > 0) {
            handler.handler.postDelayed(endCheck, left);
            return;
        }
        setState(4);
        listeners.flushEvents();
    }

    public long getCurrentPosition() {
        long positionMs = playbackInfo.estimateUs() / 1000L;
        return durationMs != TIME_UNSET ? Math.min(positionMs, durationMs) : positionMs;
    }

    public void seekTo(long positionMs) {
        playbackInfo.setPosition(positionMs * 1000L);
        if (playbackInfo.playbackState == 4 && positionMs < durationMs) {
            setState(3);
            listeners.flushEvents();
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
            listeners.queueEvent(10, new ListenerEvent((byte) 1, error));
        }
        listeners.flushEvents();
    }

    public void startLoad() {
        loadId++;
        internal.handler.obtainMessage(1, new SourceLoad(this, (MediaSourceItem) sources.get(sourceIndex), loadId)).sendToTarget();
    }

    /** Queues a state change for the listeners when the state changes. */
    public void setState(int state) {
        PlaybackInfo info = playbackInfo;
        if (info.playbackState == state) {
            return;
        }
        info.setPosition(info.estimateUs());
        info.playbackState = state;
        info.positionAdvancing = playWhenReady && state == 3;
        listeners.queueEvent(4, new ListenerEvent((byte) 0, state));
        scheduleEnd();
    }

    /** A load's result, on the session's looper; ignored once released or replaced by a newer one. */
    public void loaded(SourceLoad load) {
        if (load.id != loadId || internal.releaseRequested) {
            return;
        }
        if (load.error != null) {
            setState(1);
            listeners.queueEvent(10, new ListenerEvent((byte) 1, errorFor(load.error)));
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
            listeners.queueEvent(25, new ListenerEvent((byte) 2, new VideoDimensions(width, height, 1.0F)));
            listeners.queueEvent(26, new ListenerEvent((byte) 3));
            setState(3);
        }
        listeners.flushEvents();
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

    /** Stops following the SurfaceHolder, if any. */
    public void removeSurfaceCallbacks() {
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(componentListener);
            surfaceHolder = null;
        }
    }

    public void sendRendererMessage(int trackType, int messageType, Object payload) {
    }

    /** Sets the video output (message 1 of the video renderers). */
    public void setVideoOutput(Surface surface) {
        sendRendererMessage(2, 1, surface);
    }

    public void setSurfaceSize(int width, int height) {
    }
}
