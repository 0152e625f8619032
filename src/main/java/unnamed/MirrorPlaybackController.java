/*
 * Builds and drives the single player behind the TV screen. startPlayback either goes straight to
 * startPlayer or first hands the primary URL and its mirrors to a background MirrorSpeedTask.
 * startPlayer tears down any old player, builds a new one with buffer, bandwidth and language
 * settings, attaches the surface and arms the stall watchdog on mainHandler. Playback errors reach
 * onPlaybackFailed, which either moves to the next queued mirror in place or hands the failure to
 * the host activity's scripts. Every release and start raises the generation counter, so listeners
 * and tasks carry the generation they were created under and can be told apart from newer
 * sessions.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import androidx.media3.exoplayer.dash.DashMediaSource$Factory;
import androidx.media3.exoplayer.hls.HlsMediaSource$Factory;

import app.brironex.tv.TvActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

/**
 * Owns the player of the TV screen: builds it for a {@link SourceRequest}, switches to the next
 * mirror copy when a source fails, reports failures back to the {@link TvActivity} and sizes the
 * {@link SurfaceView} for the chosen picture mode.
 */
public final class MirrorPlaybackController {
    /**
     * When set, this is the user agent for mirror requests whose host is not in desktopUaHosts and
     * whose headers carry no User-Agent; being volatile, a write from any thread is seen by the
     * next buildMediaSource call.
     */
    public static volatile String userAgentOverride;
    public static Boolean cachedFlag;
    /**
     * Hosts that receive the desktop browser user agent in buildMediaSource, matched exactly
     * against the parsed URI host; the concurrent map backing lets reads and additions happen on
     * different threads without outside locking.
     */
    public static final Set<String> desktopUaHosts = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Labels indexed by frameMode, where 0 fits, 1 fills and 2 stretches, matching the branches of
     * updateFrameLayout; the constructor clamps frameMode to 0..2, so the lookup in the log line
     * stays in bounds.
     */
    public static final String[] pictureModes = {"Picture: Normal (cinema)", "Picture: Fill screen", "Picture: Stretch"};
    public PlaybackSession player;
    public DefaultTrackSelector trackSelector;
    /**
     * startPlayer resets this to false. While it is false, a mirror switch restarts from
     * startPositionMs instead of the player's position and re-arms the stall watchdog.
     */
    public boolean positionTracked;
    public int windowIndex;
    /**
     * The request now playing; onPlaybackFailed copies its name, type, headers and preferred
     * language into the request for the next mirror.
     */
    public SourceRequest mirrorSource;
    public int retryCount;
    /**
     * Requested start position of the current session, clamped to at least 0; it is the restart
     * point for a mirror switch that happens before the position is tracked.
     */
    public long startPositionMs;
    public long lastStartTimeMs;
    /**
     * Incremented by release and again by startPlayback; startPlayer reads it after its own
     * release, so the PlayerEventListener is tagged with the newest value.
     */
    public int generation;
    public VideoDimensions videoSize = VideoDimensions.UNKNOWN;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Mirror URLs still to try, filled from request.mirrors in startPlayer and consumed from the
     * front by onPlaybackFailed; once the queue is empty, the next failure goes to the host
     * activity.
     */
    public final ArrayList<String> mirrorQueue = new ArrayList<>();
    /**
     * Both watchdogs are posted on mainHandler and removed by release and onPlaybackFailed, so a
     * timer from an earlier attempt cannot fire against a newer source.
     */
    public final ControllerTask stallWatchdog = new ControllerTask(this, (byte)0);
    public final ControllerTask releaseWatchdog = new ControllerTask(this, (byte)1);
    public final TvActivity activity;
    public final SurfaceView surfaceView;
    public final TvActivity hostActivity;
    public boolean vividEnabled;
    public int frameMode;

    public MirrorPlaybackController(TvActivity activity, SurfaceView surfaceView, TvActivity hostActivity) {
        super();
        this.activity = activity;
        this.surfaceView = surfaceView;
        this.hostActivity = hostActivity;
        // Both settings come from the app's shared preferences; a missing entry gives vivid off
        // and frame mode 0.
        this.vividEnabled = activity.getSharedPreferences("brironex_tv", 0).getBoolean("vivid", false);
        int fm = activity.getSharedPreferences("brironex_tv", 0).getInt("frame", 0);
        // A stored frame value outside 0..2 is clamped, so 5 becomes 2 and -1 becomes 0.
        this.frameMode = Math.max(0, Math.min(2, fm));
    }

    /**
     * Tries the language's English display name first, then the format's own label, then the
     * fallback; an empty or "und" language skips the first step, so language "fr" yields "French"
     * while "und" with label "Commentary" yields "Commentary".
     */
    public static String trackLabel(TrackFormat format, String fallback) {
        String language = format.language;
        String label = format.label;
        String displayLang = language != null && !language.isEmpty() && !"und".equals(language) ? new Locale(language).getDisplayLanguage(Locale.ENGLISH) : null;
        if (displayLang != null) {
            return displayLang;
        }
        if (label != null && !label.isEmpty()) {
            return label;
        }
        return fallback;
    }

    /**
     * Turns a SourceRequest into a media source: it copies the headers, settles the user agent,
     * configures the request factory, then builds an HLS, DASH or other source according to
     * SourceTypes.ordinalOf(request.type). The URL must be non-null, because every branch calls
     * location.getClass(), which throws NullPointerException when location is null.
     */
    public static MediaSourceItem buildMediaSource(SourceRequest request) {
        HashMap headers = new HashMap(request.headers);
        // Removing the header from the copied map keeps it out of the request properties; it is
        // applied as the factory's user agent below instead, so a caller's own value still wins.
        String explicitUa = (String)headers.remove("User-Agent");
        boolean isMirror = request.type == 4;
        String userAgent = explicitUa;
        // Mirror hosts get a browser user agent unless the request brings its own
        if (isMirror && explicitUa == null) {
            boolean desktop = false;
            try {
                String host = Uri.parse(request.url).getHost();
                if (host != null) {
                    desktop = desktopUaHosts.contains(host);
                }
            }
            catch (Exception e) {
                }
            // Precedence runs from the request's own header, to the desktop agent for hosts in
            // desktopUaHosts, to userAgentOverride, to the built-in TV agent; a URL that cannot be
            // parsed counts as non-desktop. Non-mirror requests without the header leave userAgent
            // null and keep the factory's default.
            if (desktop) {
                userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36";
            } else if (userAgentOverride != null) {
                userAgent = userAgentOverride;
            } else {
                userAgent = "Mozilla/5.0 (Linux; Android 14; Google TV Streamer) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36";
            }
        }
        DefaultHttpDataSourceFactory factory = new DefaultHttpDataSourceFactory();
        factory.allowCrossProtocolRedirects = true;
        // Mirror requests (type 4) get 20000 and 30000 for the connect and read timeouts instead of 10000 and 15000.
        factory.connectTimeoutMs = isMirror ? 20_000 : 10_000;
        factory.readTimeoutMs = isMirror ? 30_000 : 15_000;
        RequestProperties requestProperties = factory.requestProperties;
        // All earlier request properties are replaced by the copied headers under the object's own
        // lock, so headers from a previous request never carry over.
        synchronized (requestProperties) {
            requestProperties.snapshot = null;
            ((HashMap)requestProperties.properties).clear();
            ((HashMap)requestProperties.properties).putAll(headers);
        }
        if (userAgent != null) {
            factory.userAgent = userAgent;
        }
        List streamKeys = Collections.EMPTY_LIST;
        LiveConfiguration liveConfig = new LiveConfiguration(new LiveConfigurationBuilder());
        Uri uri = request.url == null ? null : Uri.parse(request.url);
        LocalConfiguration location = uri != null ? new LocalConfiguration(uri, StreamState.EMPTY) : null;
        MediaItem mediaItem = new MediaItem("", new ClippingConfigurationBuilder(), location, liveConfig, MediaMetadata.EMPTY, RequestMetadata.EMPTY);
        // Kinds 0 and 1 take the HLS path at the bottom, kind 2 takes the DASH path, and any other
        // kind gets the extractor-based source returned here.
        int kind = SourceTypes.ordinalOf(request.type);
        if (kind != 0 && kind != 1) {
            if (kind != 2) {
                MediaDataSourceFactory dataSourceFactory = new MediaDataSourceFactory(factory, (byte)0);
                ValueSupplier extractorsFactory = new ValueSupplier(new DefaultExtractorsFactory(), (byte)22);
                LoadErrorHandlingPolicy loadPolicy = new LoadErrorHandlingPolicy(6);
                Objects.requireNonNull(location);
                return new ProgressiveMediaSource(mediaItem, dataSourceFactory, extractorsFactory, DrmProvider.NONE, loadPolicy);
            }
            DashMediaSource$Factory dashFactory = new DashMediaSource$Factory(factory);
            Objects.requireNonNull(location);
            DashManifestParser manifestParser = new DashManifestParser();
            ManifestParser parser = !streamKeys.isEmpty() ? new FilteringFactory(manifestParser) : manifestParser;
            DashChunkSourceFactory chunkSourceFactory = dashFactory.chunkSourceFactory;
            RequestProperties manifestDataSourceFactory = dashFactory.manifestDataSourceFactory;
            DrmProvider drmProvider = dashFactory.drmProvider;
            dashFactory.drmSessionManagerProvider.get(mediaItem);
            LoadErrorHandlingPolicy loadPolicy = dashFactory.loadErrorPolicy;
            long fallbackTargetLiveOffsetMs = dashFactory.fallbackTargetLiveOffsetMs;
            long minLiveStartPositionUs = dashFactory.minLiveStartPositionUs;
            return new DashMediaSource(mediaItem, chunkSourceFactory, parser, manifestDataSourceFactory, drmProvider, DrmProvider.NONE, loadPolicy, fallbackTargetLiveOffsetMs, minLiveStartPositionUs);
        }
        // The HLS source gets its own wrapper, code 1, around the same request factory, and
        // hlsFactory.allowChunklessPreparation is set so it is passed on.
        MediaDataSourceFactory hlsDataSourceFactory = new MediaDataSourceFactory(factory, (byte)1);
        HlsMediaSource$Factory hlsFactory = new HlsMediaSource$Factory(hlsDataSourceFactory);
        hlsFactory.allowChunklessPreparation = true;
        Objects.requireNonNull(location);
        DefaultHlsExtractorFactory extractorFactory = hlsFactory.extractorFactory;
        // An extractor factory is created only when the builder has none; its subtitle and payload
        // settings are then taken from hlsFactory either way.
        if (extractorFactory == null) {
            extractorFactory = new DefaultHlsExtractorFactory();
            extractorFactory.subtitleParserFactory = new DrmProvider((byte)19);
            extractorFactory.payloadReaderFlags = 3;
            hlsFactory.extractorFactory = extractorFactory;
        }
        extractorFactory.parseSubtitlesDuringExtraction = hlsFactory.parseSubtitlesDuringExtraction;
        extractorFactory.payloadReaderFlags = hlsFactory.payloadReaderFlags;
        HlsPlaylistParserFactory playlistParser = hlsFactory.playlistParserFactory;
        if (!streamKeys.isEmpty()) {
            FilteringFactory filteringParser = new FilteringFactory();
            filteringParser.playlistParserFactory = playlistParser;
            playlistParser = filteringParser;
        }
        FilteringFactory hlsDataSource = hlsFactory.dataSourceFactory;
        DrmProvider drmProvider = hlsFactory.drmProvider;
        hlsFactory.drmSessionManagerProvider.get(mediaItem);
        LoadErrorHandlingPolicy loadPolicy = hlsFactory.loadErrorPolicy;
        ListenerEvent trackerFactory = hlsFactory.playlistTrackerFactory;
        Objects.requireNonNull(trackerFactory);
        DefaultHlsPlaylistTracker playlistTracker = new DefaultHlsPlaylistTracker(hlsFactory.dataSourceFactory, loadPolicy, playlistParser);
        long elapsedRealTimeOffsetMs = hlsFactory.elapsedRealTimeOffsetMs;
        boolean allowChunklessPreparation = hlsFactory.allowChunklessPreparation;
        int useSessionKeys = hlsFactory.useSessionKeys ? 1 : 0;
        return new HlsMediaSource(mediaItem, hlsDataSource, extractorFactory, drmProvider, DrmProvider.NONE, loadPolicy, playlistTracker, elapsedRealTimeOffsetMs, allowChunklessPreparation, useSessionKeys);
    }

    /**
     * Applies or clears the video filters. With vivid on, two filters are installed; with it off,
     * an empty list removes any that were set. Does nothing without a player.
     */
    public void applyVividEffect() {
        PlaybackSession player = this.player;
        if(player == null) return;
        try {
            List filters;
            if(vividEnabled) {
                filters = new ArrayList();
                filters.add(new VideoEffect());
                filters.add(new VideoEffect());
            } else {
                filters = Collections.EMPTY_LIST;
            }
            player.verifyThread();
            try {
                // The reflective lookup throws IllegalStateException when the effect library is
                // absent. That, or any other RuntimeException from the player, turns vividEnabled
                // off for this controller only, without changing the stored preference.
                Class videoEffects = Class.forName("androidx.media3.effect.SingleInputVideoGraph$Factory");
                Class[] constructorParameterTypes = {VideoGraphFactory.class};
                videoEffects.getConstructor(constructorParameterTypes);
            } catch(ClassNotFoundException | NoSuchMethodException e) {
                throw new IllegalStateException("Could not find required lib-effect dependencies.", e);
            }
            player.sendRendererMessage(2, 13, filters);
        }
        catch(RuntimeException e) { this.vividEnabled = false; }
    }

    /**
     * Lists the player's current audio options in group order, taking only groups whose track type
     * is 1 (audio) and only entries where group.isTrackSupported(i) is true. Returns an empty list without a player.
     */
    public ArrayList<AudioTrackOption> getAudioTracks() {
        ArrayList tracks = new ArrayList();
        PlaybackSession player = this.player;
        if(player != null) {
            GroupIterator iterator = player.getCurrentTracks().groups.listIterator(0);
            while(iterator.hasNext()) {
                TrackGroupInfo group = (TrackGroupInfo)iterator.next();
                if(group.group.type == 1) {
                    for(int i = 0; i< group.length; i++) { if(group.isTrackSupported(i)) {
                        TrackFormat fmt = group.getFormat(i);
                        // The fallback number counts the options already added, so the third
                        // listed option with no language or label becomes "Audio 3".
                        String label = MirrorPlaybackController.trackLabel(fmt, "Audio " + (tracks.size() + 1) );
                        int channels = fmt.channels;
                        // Six channels append " 5.1" and eight append " 7.1"; any other count
                        // leaves the label unchanged.
                        if(channels == 6) {
                            label = label + " 5.1";
                        } else if(channels == 8) {
                            label = label + " 7.1";
                        }
                        boolean selected = group.selected[i];
                        tracks.add(new AudioTrackOption(label, selected, 1, group, i)); } }
                }
            }
        }
        return tracks;
    }

    public long getDurationMs() {
        PlaybackSession player = this.player;
        // Returns 0 when there is no player or when it reports -9223372036854775807, the same
        // marker this class passes as start position when it has none.
        return player != null && player.getDuration() != PlaybackSession.TIME_UNSET ? this.player.getDuration() : 0L;
    }

    /**
     * Handles a failed source. With a player, a recorded mirrorSource and a non-empty mirrorQueue,
     * it restarts on the next mirror; otherwise it stops output and lets the host activity
     * recover. Without a player, nothing happens beyond clearing the watchdogs.
     */
    public void onPlaybackFailed(String reason, boolean beforeFrame) {
        // Clearing both timers first keeps the watchdog that detected this failure, or an older
        // one, from reporting it again.
        this.mainHandler.removeCallbacks(this.stallWatchdog);
        this.mainHandler.removeCallbacks(this.releaseWatchdog);
        if(this.player != null) {
            ArrayList queue = this.mirrorQueue;
            if(this.mirrorSource != null && !queue.isEmpty()) {
                // Continue on the next mirror copy from the current position
                String nextUrl = (String)queue.remove(0);
                // Once the position is tracked, the player's own position (never negative) is
                // used. Before that, the session's requested start is used, so a failure during
                // startup resumes where the user asked to start.
                long position = this.positionTracked ? Math.max(0L, this.player.getCurrentPosition() ) : this.startPositionMs;
                SourceRequest current = this.mirrorSource;
                // The new request keeps the current name, type, headers and language; the header
                // map is copied, so later changes do not reach the old request.
                SourceRequest next = new SourceRequest(current.name, nextUrl, current.type, new HashMap(this.mirrorSource.headers), this.mirrorSource.preferredLanguage, queue);
                Log.i("BrironexTV", "mirror switch (" + reason + ") at " + position / 1000L + " s, " + queue.size() + " copies left");
                this.mirrorSource = next;
                // The window and retry counters restart for the new source, as they do for a fresh
                // start.
                this.windowIndex = 0;
                this.retryCount = 0;
                PlaybackSession player = this.player;
                MediaSourceItem source = buildMediaSource(next);
                // A position of 0 or less becomes the no-position marker, so the player uses its
                // default start; 93000 ms resumes at 93 seconds.
                long startPositionMs = position <= 0L ? PlaybackSession.TIME_UNSET : position;
                player.verifyThread();
                List singletonList = Collections.singletonList(source);
                player.verifyThread();
                player.setSources(singletonList, 0, startPositionMs, false);
                this.player.prepare();
                PlaybackSession resumed = this.player;
                resumed.verifyThread();
                resumed.setPlayWhenReady(1, true);
                // The watchdog is re-armed only while no position has been tracked, with the same
                // timeouts as startPlayer: 45 s for type 4 and 25 s otherwise.
                if(!this.positionTracked) {
                    long timeout = this.mirrorSource != null && this.mirrorSource.type == 4 ? 45000L : 25000L;
                    this.mainHandler.postDelayed(this.stallWatchdog, timeout);
                }
            } else {
                PlaybackSession player = this.player;
                player.verifyThread();
                player.stopInternal(null);
                new Holder(StreamState.EMPTY);
                TvActivity host = this.hostActivity;
                Log.w("BrironexTV", "failed " + reason + (beforeFrame ? " before the first frame" : " while playing"));
                String hindiPair = host.selectedTitle;
                // This fallback needs a pending selectedTitle, a failure before the first frame and
                // a saved nextStream; a failure during playback goes to the ordinary
                // server-failed report instead.
                if(hindiPair != null && beforeFrame && host.nextStream != null) {
                    // The Hindi probe failed before playing: go back to the previous server
                    host.selectedTitle = null;
                    host.currentKey = host.nextKey;
                    host.currentStream = host.nextStream;
                    host.preferredLanguage = host.nextStream.preferredLanguage;
                    host.nextStream = null;
                    // The restored state keeps every field of the current playState except the
                    // position, which becomes lastSeenAt clamped to 0.
                    PlayState origins = new PlayState(host.playState.title, host.playState.subtitle, host.playState.languages, Math.max(0L, host.lastSeenAt), host.playState.items, host.playState.serverIndex, host.playState.resumed, host.playState.extras);
                    host.playState = origins;
                    host.playerController.showMessage("Hindi did not load \u00b7 back to this server");
                    host.player.startPlayback(host.currentStream, host.playState);
                    // Tells the page script that the probe for this title is off, after playback
                    // on the previous server has been restarted.
                    host.invokeScript("brironexTvProbe", JSONObject.quote(hindiPair), JSONObject.quote("off"));
                } else {
                    // Without a current server key, no failure is reported and playing stays
                    // unchanged.
                    String serverKey = host.currentKey;
                    if(serverKey != null) {
                        long pos;
                        if(beforeFrame) {
                            // -1 tells the script that the server never played. Otherwise the
                            // position is sent in whole seconds, so 125400 ms becomes 125, after
                            // progress has been reported.
                            pos = -1L;
                        } else {
                            pos = host.player.getPositionMs() / 1000L;
                            host.reportProgress();
                        }
                        // serverIndex counts from zero, so index 0 is shown as "Server 1".
                        host.playerController.showMessage("Server " + (host.playState.serverIndex + 1) + " " + (beforeFrame ? "did not play" : "stopped") + " \u00b7 trying the next");
                        host.playing = false;
                        host.invokeScript("brironexTvFailed", JSONObject.quote(serverKey), JSONObject.quote(reason), String.valueOf(pos));
                    }
                }
            }
        }
    }

    public boolean isPlaying() {
        PlaybackSession player = this.player;
        return player != null && player.getPlayWhenReady();
    }

    /**
     * Sizes and centres the surface within its parent for videoSize and frameMode. Does nothing
     * until videoSize has positive a and b and the surface has a View parent.
     */
    public void updateFrameLayout() {
        VideoDimensions size = this.videoSize;
        if (size.width > 0 && size.height > 0) {
            View view = this.surfaceView;
            if (view.getParent() instanceof View) {
                View parent = (View) view.getParent();
                int width = parent.getWidth();
                int height = parent.getHeight();
                VideoDimensions current = this.videoSize;
                // The picture aspect is a times c divided by b; with c = 1, a = 1440 and b = 1080
                // give 1.333.
                float aspect = current.width * current.pixelRatio / current.height;
                int mode = this.frameMode;
                int[] frame;
                if (width > 0 && height > 0 && aspect > 0.0F) {
                    if (mode == 2) {
                        frame = new int[]{width, height};
                    } else {
                        // Example: aspect 1.333 in a 1920x1080 parent (ratio 1.778) is not wider
                        // than the parent. Mode 0 gives 1440x1080 with bars at the sides, and mode
                        // 1 gives 1920x1440, overflowing top and bottom; mode 2 always takes the
                        // parent's full size.
                        float parentWidth = width;
                        float parentHeight = height;
                        // Mode 0 fits the video inside the parent, mode 1 fills it
                        if ((aspect > parentWidth / parentHeight) != (mode == 1)) {
                            frame = new int[]{width, Math.round(parentWidth / aspect)};
                        } else {
                            frame = new int[]{Math.round(parentHeight * aspect), height};
                        }
                    }
                } else {
                    frame = null;
                }
                // A missing frame means the parent has zero width or height or the aspect is not
                // positive; in that case a ControllerTask with code 2 is posted on the parent.
                if (frame == null) {
                    // Parent has no size yet; try again after layout
                    parent.post(new ControllerTask(this, (byte) 2));
                    return;
                }
                // Gravity.CENTER splits any bars or overflow evenly between both sides.
                view.setLayoutParams(new FrameLayout.LayoutParams(frame[0], frame[1], Gravity.CENTER));
                Log.i("BrironexTV",
                        "frame " + frame[0] + "x" + frame[1] + " " + pictureModes[frameMode] + " in " + parent.getWidth() + "x"
                        + parent.getHeight());
            }
        }
    }

    /**
     * Starts a new session. release stops the old player, then the generation is raised again and
     * captured for the mirror task.
     */
    public void startPlayback(SourceRequest request, PlayState state) {
        this.release();
        int gen = ++this.generation;
        // Mirror requests (type 4) with extra copies are ordered off the main thread; the list
        // handed to MirrorSpeedTask has the primary URL first, then the mirrors in their given
        // order.
        if(request.type == 4 && !request.mirrors.isEmpty() ) {
            // Order the mirror copies on a background thread before playing
            ArrayList order = new ArrayList();
            order.add(request.url);
            order.addAll(request.mirrors);
            Thread probe = new Thread(new MirrorSpeedTask(this, order, request, gen, state), "mirror-order");
            // As a daemon, the ordering thread does not keep the process alive on its own.
            probe.setDaemon(true);
            probe.start();
        } else {
            this.startPlayer(request, state);
        }
    }

    public long getPositionMs() {
        PlaybackSession player = this.player;
        if (player == null) {
            return 0L;
        }
        // A negative position reported by the player is returned as 0.
        return Math.max(0L, player.getCurrentPosition());
    }

    /**
     * Stops and frees the player. The generation is raised and the watchdogs are removed even when
     * there is no player, so callbacks from the old session can be recognised as outdated.
     */
    public void release() {
        this.generation = this.generation + 1;
        this.mainHandler.removeCallbacks(this.stallWatchdog);
        this.mainHandler.removeCallbacks(this.releaseWatchdog);
        if(this.player != null) {
            // On API 31 and above the surface is cleared before release; any RuntimeException from
            // clearing is ignored so release continues.
            if(Build.VERSION.SDK_INT >= 31) {
                SurfaceView view = this.surfaceView;
                if (view != null) {
                    try {
                        MediaNotification.clearSurface(view.getHolder().getSurface());
                    }
                    catch(RuntimeException e) { }
                }
            }

            // The player's own release steps, written out
            PlaybackSession player = this.player;
            // The log line names the player by identity hash, the library build and the registered
            // modules, which are read under the lock on MediaLibraryInfo.class.
            StringBuilder message = new StringBuilder("Release ")
                    .append(Integer.toHexString(System.identityHashCode(player))).append(" [AndroidXMedia3/1.11.1] [")
                    .append(Util.DEVICE_DEBUG_INFO).append("] [");
            String registeredModules;
            synchronized(MediaLibraryInfo.class) {
                registeredModules = MediaLibraryInfo.registeredModulesString;
            }
            Log.i("ExoPlayerImpl", message.append(registeredModules).append("]").toString());

            player.verifyThread();
            player.wakeLock.release();
            player.wifiLock.setHeld(false);
            player.audioFocusLock.setHeld(false);
            DeviceIdHelper helper = player.deviceIdHelper;
            if(helper != null && Build.VERSION.SDK_INT >= 34) {
                Context context = (Context)((WeakReference)helper.contextReference).get();
                if(context != null) {
                    context.unregisterDeviceIdChangeListener((DeviceIdListener)helper.listener);
                }
            }

            AudioBecomingNoisyManager audioBecomingNoisyManager = player.audioBecomingNoisyManager;
            audioBecomingNoisyManager.lock.release();

            PlaybackSession owner = audioBecomingNoisyManager.player;
            ComponentListener listenerToRemove = audioBecomingNoisyManager.listener;
            owner.verifyThread();
            ListenerSet listeners = owner.listeners;
            Objects.requireNonNull(listenerToRemove);
            if(listeners.checkThread) {
                Assertions.checkState(Thread.currentThread() == listeners.thread);
            }

            CopyOnWriteArraySet<ListenerHolder> entries = listeners.listeners;
            // Removing entries during the loop is allowed because a CopyOnWriteArraySet iterator
            // walks a snapshot; a matching entry is marked removed, and if it is pending, its
            // event is sent once before removal.
            for(ListenerHolder entry : entries) {
                if(entry.listener.equals(listenerToRemove)) {
                    IterationFinishedEvent event = listeners.iterationFinishedEvent;
                    entry.removed = true;
                    if (event != null && entry.pending) {
                        entry.pending = false;
                        event.invoke(entry.listener, entry.events.build());
                    }
                    entries.remove(entry);
                }
            }

            InternalPlayer internalPlayer = player.internal;
            boolean releasedInTime;
            // The internal player is asked to release only once, guarded by releaseRequested, and only while its
            // thread is alive. The wait is capped at 500 ms; if it runs out, an event with code 10
            // is queued for the listeners.
            if(!internalPlayer.releaseRequested && internalPlayer.playbackLooper.getThread().isAlive()) {
                internalPlayer.releaseRequested = true;
                ConditionVariable condition = new ConditionVariable(0);
                internalPlayer.handler.obtainMessage(7, condition).sendToTarget();
                releasedInTime = condition.block(500L);
            } else {
                releasedInTime = true;
            }
            if(!releasedInTime) {
                player.listeners.queueEvent(10, new ListenerEvent((byte)6));
            }
            player.listeners.flushEvents();
            player.handler.removeCallbacksAndMessages();
            player.bandwidthMeter.removeEventListener(player.analyticsCollector);
            PlaybackInfo state = player.playbackInfo;
            // If the position is advancing, a copy with the estimated position replaces the state
            // first. The state is then masked with 1 and reset, and its buffered position and total
            // buffered duration end as the position and 0.
            if(state.positionAdvancing) {
                state = state.withEstimatedPosition();
                player.playbackInfo = state;
            }
            PlaybackInfo masked = state.withState(1);
            player.playbackInfo = masked;
            PlaybackInfo reset = masked.withLoadingPeriod(masked.periodId);
            player.playbackInfo = reset;
            reset.bufferedPositionUs = reset.positionUs;
            player.playbackInfo.totalBufferedDurationUs = 0L;
            DefaultAnalyticsCollector analytics = player.analyticsCollector;
            HandlerWrapper analyticsHandler = analytics.handler;
            Objects.requireNonNull(analyticsHandler);
            analyticsHandler.post(new HandlerTask(analytics, (byte)5));

            player.removeSurfaceCallbacks();
            // The player's own Surface, if any, is released and dropped; released then marks the player
            // as released.
            Surface surface = player.ownSurface;
            if(surface != null) {
                surface.release();
                player.ownSurface = null;
            }
            player.released = true;

            // For a non-empty timeline, the current period must still be found in it; the message
            // given to Assertions.checkState names the period, the timeline class and its size.
            if(!player.playbackInfo.timeline.isEmpty()) {
                PlaybackInfo current = player.playbackInfo;
                boolean periodFound = current.timeline.indexOf(current.periodId.uid) != -1;
                Object[] timeline = new Object[3];
                PlaybackInfo latest = player.playbackInfo;
                timeline[0] = latest.periodId.uid;
                timeline[1] = latest.timeline.getClass().getName();
                timeline[2] = player.playbackInfo.timeline.size();
                Assertions.checkState(String.format(Locale.US, "periodUid %s not found in timeline %s with size %d", timeline), periodFound);
            }
            // Once the reference is dropped, isPlaying, getPositionMs and getDurationMs return
            // their no-player results.
            this.player = null;
        }
    }

    /**
     * Builds and starts a fresh player for request, beginning at state.positionMs; any previous
     * player is released first.
     */
    public void startPlayer(SourceRequest request, PlayState state) {
        this.release();
        // Session fields are reset, so a mirror switch works from this request, its mirrors and
        // this start position.
        this.positionTracked = false;
        this.windowIndex = 0;
        this.retryCount = 0;
        this.mirrorSource = request;
        this.startPositionMs = Math.max(0L, state.positionMs);
        this.mirrorQueue.clear();
        this.mirrorQueue.addAll(request.mirrors);
        this.lastStartTimeMs = SystemClock.elapsedRealtime();
        // The generation is read after release, so the listener below carries the current
        // generation and a later release makes it outdated.
        int gen = this.generation;
        TvActivity ctx = this.activity;
        ActivityManager am = (ActivityManager)ctx.getSystemService("activity");
        // A missing ActivityManager counts as not low-RAM.
        boolean lowRam = am != null && am.isLowRamDevice();

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(ctx);
        this.trackSelector = trackSelector;

        TrackSelectorParameters pref = trackSelector.parameters;
        Objects.requireNonNull(pref);
        ParametersBuilder builder = new ParametersBuilder(pref);

        // Each language from the state is normalised by Util.normalizeLanguageCode and added in
        // order, so the first listed language is preferred.
        String[] preferredLanguages = PlayState.splitLanguages(state.languages);
        ImmutableListBuilder languages = ImmutableList.builder();
        for (String lang : preferredLanguages) {
            Objects.requireNonNull(lang);
            languages.add(Util.normalizeLanguageCode(lang));
        }
        builder.preferredAudioLanguages = languages.build();
        builder.e(true);
        trackSelector.setParameters(builder);

        HashMap prioritizeAllocation = new HashMap();
        prioritizeAllocation.put(PlayerId.UNSET.uid, 144179200);
        // Low-RAM devices buffer 15 to 30 s and start after 2.5 s, or 5 s after a rebuffer; other
        // devices buffer 30 to 60 s and start after 4 s, or 8 s after a rebuffer.
        int maxBufferMs = 30_000;
        int minBufferMs;
        int bufferForPlaybackMs;
        int bufferAfterRebufferMs;

        // Smaller buffers on low-RAM devices
        if (lowRam) {
            minBufferMs = 15_000;
            bufferForPlaybackMs = 2500;
            bufferAfterRebufferMs = 5000;
        } else {
            bufferForPlaybackMs = 4000;
            bufferAfterRebufferMs = 8000;
            minBufferMs = 30_000;
            maxBufferMs = 60_000;
        }
        // These checks compare the first value against the second under the given names: the start
        // thresholds must be at least 0, minBufferMs at least both thresholds, and maxBufferMs at
        // least minBufferMs. Changed values must keep that order.
        DefaultLoadControl.assertGreaterOrEqual(bufferForPlaybackMs, 0, "bufferForPlaybackMs", "0");
        DefaultLoadControl.assertGreaterOrEqual(bufferAfterRebufferMs, 0, "bufferForPlaybackAfterRebufferMs", "0");
        DefaultLoadControl.assertGreaterOrEqual(minBufferMs, bufferForPlaybackMs, "minBufferMs", "bufferForPlaybackMs");
        DefaultLoadControl.assertGreaterOrEqual(minBufferMs, bufferAfterRebufferMs, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
        DefaultLoadControl.assertGreaterOrEqual(maxBufferMs, minBufferMs, "maxBufferMs", "minBufferMs");
        long maxMemory = Runtime.getRuntime().maxMemory();
        int targetBufferBytes;
        if (lowRam) {
            targetBufferBytes = 41943040;
        } else {
            // Low-RAM devices target 40 MiB. Other devices target a third of the heap limit, kept
            // between 80 and 200 MiB, so a 512 MiB limit gives about 170.7 MiB and a 192 MiB limit
            // gives the 80 MiB floor.
            targetBufferBytes = (int) Math.max(83_886_080L, Math.min(209_715_200L, maxMemory / 3L));
        }
        DefaultLoadControl.assertGreaterOrEqual(0, 0, "backBufferDurationMs", "0");

        DefaultAllocator allocationStrategy = new DefaultAllocator((byte)1);
        DefaultLoadControl loadControl = new DefaultLoadControl(allocationStrategy, minBufferMs, minBufferMs, maxBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackMs, bufferAfterRebufferMs, bufferAfterRebufferMs, targetBufferBytes, false, prioritizeAllocation);

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory();
        renderersFactory.context = ctx;
        renderersFactory.codecAdapterFactory = new DefaultMediaCodecAdapterFactory(ctx, (byte)1);
        renderersFactory.enableDecoderFallback = true;

        PlayerBuilder playerBuilder = new PlayerBuilder(ctx, renderersFactory);
        DefaultTrackSelector selector = this.trackSelector;
        // Each setting is preceded by a check on playerBuilder.buildCalled, which is set true just before
        // the player is built, so all settings must come before that point.
        Assertions.checkState(!playerBuilder.buildCalled);
        Objects.requireNonNull(selector);
        playerBuilder.trackSelectorSupplier = new ValueSupplier(selector, (byte)11);
        Assertions.checkState(!playerBuilder.buildCalled);
        playerBuilder.loadControlSupplier = new ValueSupplier(loadControl, (byte)9);

        Long timeUnset = PlaybackSession.TIME_UNSET;
        Context appContext = ctx.getApplicationContext();
        HashMap initialBitrateEstimates = new HashMap(8);

        initialBitrateEstimates.put(0, 1_000_000L);
        initialBitrateEstimates.put(2, timeUnset);
        initialBitrateEstimates.put(3, timeUnset);
        initialBitrateEstimates.put(4, timeUnset);
        initialBitrateEstimates.put(5, timeUnset);
        initialBitrateEstimates.put(10, timeUnset);
        initialBitrateEstimates.put(9, timeUnset);
        initialBitrateEstimates.put(7, timeUnset);

        // Every key ends at 25000000, replacing the values put above. Changing the values of
        // existing keys while walking keySet is not a structural change, so no
        // ConcurrentModificationException is raised.
        for(Integer type : (Set<Integer>) initialBitrateEstimates.keySet()) {
            Objects.requireNonNull(type);
            initialBitrateEstimates.put(type, 25_000_000L);
        }

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(appContext, initialBitrateEstimates);
        Assertions.checkState(!playerBuilder.buildCalled);
        Assertions.checkArgument(bandwidthMeter != null);
        playerBuilder.bandwidthMeterSupplier = new ValueSupplier(bandwidthMeter, (byte)10);
        Assertions.checkState(!playerBuilder.buildCalled);
        playerBuilder.buildCalled = true;
        this.player = new PlaybackSession(playerBuilder);
        if(this.vividEnabled) {
            this.applyVividEffect();
        }

        // On API 30 and above, frameRateStrategy is set to Integer.MIN_VALUE and sent with renderer message 5, but only
        // when it differs from the current value.
        if(Build.VERSION.SDK_INT >= 30) {
            PlaybackSession player = this.player;
            player.verifyThread();
            if(player.frameRateStrategy != Integer.MIN_VALUE) {
                player.frameRateStrategy = Integer.MIN_VALUE;
                player.sendRendererMessage(2, 5, Integer.MIN_VALUE);
            }
        }

        SurfaceView view = this.surfaceView;
        PlaybackSession player = this.player;
        player.verifyThread();
        SurfaceHolder holder = view == null ? null : view.getHolder();
        player.verifyThread();

        // Without a holder, the player gets no surface and a 0x0 size. With a holder, the player's
        // callback is attached, and a valid surface is used at its current frame size; otherwise
        // the player runs with no surface for now.
        if(holder == null) {
            player.verifyThread();
            player.removeSurfaceCallbacks();
            player.setVideoOutput(null);
            player.setSurfaceSize(0, 0);
        } else {
            player.removeSurfaceCallbacks();
            player.surfaceHolderSet = true;
            player.surfaceHolder = holder;
            holder.addCallback(player.componentListener);
            Surface surface = holder.getSurface();
            if(surface != null && surface.isValid() ){
                player.setVideoOutput(surface);
                Rect frame = holder.getSurfaceFrame();
                int width = frame.width();
                player.setSurfaceSize(width, frame.height() );
            } else {
                player.setVideoOutput(null);
                player.setSurfaceSize(0, 0);
            }
        }

        player.verifyThread();
        player.scalingModeSet = true;
        player.sendRendererMessage(2, 4, 1);

        // The listener receives gen, so events from this player can be told apart from those of a
        // later session.
        this.player.listeners.add(new PlayerEventListener(this, gen));

        DefaultAnalyticsCollector analytics = this.player.analyticsCollector;
        Objects.requireNonNull(analytics);
        analytics.listeners.add(new AnalyticsRelay(this));

        MediaSourceItem source = buildMediaSource(request);
        player.verifyThread();
        List sources = Collections.singletonList(source);
        player.verifyThread();
        player.verifyThread();
        // The source is set without a start position; a positive state.positionMs is then applied
        // as a seek, while 0 or less starts at the default position.
        player.setSources(sources, -1, PlaybackSession.TIME_UNSET, true);
        long startMs = state.positionMs;
        if(startMs > 0L) {
            this.player.seekTo(startMs);
        }

        this.player.prepare();
        player.verifyThread();
        player.setPlayWhenReady(1, true);
        // Mirror sources get more time before the stall watchdog fires
        long timeout = this.mirrorSource != null && this.mirrorSource.type == 4 ? 45_000L : 25_000L;
        // The stall watchdog is posted last, after play is requested; onPlaybackFailed and release
        // remove it.
        this.mainHandler.postDelayed(this.stallWatchdog, timeout);
    }

    /**
     * Flips the state that isPlaying reports, through setPlayWhenReady(1, ...); does nothing without a player.
     */
    public void togglePlayPause() {
        PlaybackSession player = this.player;
        if(player != null) {
            boolean playWhenReady = !player.getPlayWhenReady();
            player.verifyThread();
            player.setPlayWhenReady(1, playWhenReady);
        }
    }
}
