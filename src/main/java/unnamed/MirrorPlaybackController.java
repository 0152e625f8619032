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
    public le player;
    public rb renderersFactory;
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
    public q30 videoSize = q30.d;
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
    public static String trackLabel(vf format, String fallback) {
        String language = format.d;
        String label = format.b;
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
    public static i4 buildMediaSource(SourceRequest request) {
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
        na factory = new na();
        factory.i = true;
        // Mirror requests (type 4) get 20000 and 30000 for g and h instead of 10000 and 15000.
        factory.g = isMirror ? 20_000 : 10_000;
        factory.h = isMirror ? 30_000 : 15_000;
        h0 requestProperties = factory.e;
        // All earlier request properties are replaced by the copied headers under the object's own
        // lock, so headers from a previous request never carry over.
        synchronized (requestProperties) {
            requestProperties.g = null;
            ((HashMap)requestProperties.f).clear();
            ((HashMap)requestProperties.f).putAll(headers);
        }
        if (userAgent != null) {
            factory.f = userAgent;
        }
        List streamKeys = Collections.EMPTY_LIST;
        eo liveConfig = new eo(new co());
        Uri uri = request.url == null ? null : Uri.parse(request.url);
        fo location = uri != null ? new fo(uri, ru.i) : null;
        io mediaItem = new io("", new bo(), location, liveConfig, mo.C, go.a);
        // Kinds 0 and 1 take the HLS path at the bottom, kind 2 takes the DASH path, and any other
        // kind gets the extractor-based source returned here.
        int kind = SourceTypes.ordinalOf(request.type);
        if (kind != 0 && kind != 1) {
            if (kind != 2) {
                zp dataSourceFactory = new zp(factory, (byte)0);
                t1 extractorsFactory = new t1(new ga(), (byte)22);
                b20 loadPolicy = new b20(6);
                location.getClass();
                return new mu(mediaItem, dataSourceFactory, extractorsFactory, u9.g, loadPolicy);
            }
            DashMediaSource$Factory dashFactory = new DashMediaSource$Factory(factory);
            location.getClass();
            c8 manifestParser = new c8();
            es parser = !streamKeys.isEmpty() ? new d3(manifestParser) : manifestParser;
            p8 chunkSourceFactory = dashFactory.b;
            h0 manifestDataSourceFactory = dashFactory.a;
            u9 drmProvider = dashFactory.d;
            dashFactory.c.J(mediaItem);
            ua loadPolicy = dashFactory.e;
            long fallbackTargetLiveOffsetMs = dashFactory.f;
            long minLiveStartPositionUs = dashFactory.g;
            return new l8(mediaItem, chunkSourceFactory, parser, manifestDataSourceFactory, drmProvider, u9.g, loadPolicy, fallbackTargetLiveOffsetMs, minLiveStartPositionUs);
        }
        // The HLS source gets its own wrapper, code 1, around the same request factory, and
        // hlsFactory.j is set so it is passed on as allowChunklessPreparation.
        zp hlsDataSourceFactory = new zp(factory, (byte)1);
        HlsMediaSource$Factory hlsFactory = new HlsMediaSource$Factory(hlsDataSourceFactory);
        hlsFactory.j = true;
        location.getClass();
        ha extractorFactory = hlsFactory.b;
        // An extractor factory is created only when the builder has none; its b and c are then
        // taken from hlsFactory.c and hlsFactory.d either way.
        if (extractorFactory == null) {
            extractorFactory = new ha();
            extractorFactory.a = new u9((byte)19);
            extractorFactory.c = 3;
            hlsFactory.b = extractorFactory;
        }
        extractorFactory.b = hlsFactory.c;
        extractorFactory.c = hlsFactory.d;
        gi playlistParser = hlsFactory.e;
        if (!streamKeys.isEmpty()) {
            d3 filteringParser = new d3();
            filteringParser.e = playlistParser;
            playlistParser = filteringParser;
        }
        d3 hlsDataSource = hlsFactory.a;
        u9 drmProvider = hlsFactory.g;
        hlsFactory.h.J(mediaItem);
        ua loadPolicy = hlsFactory.i;
        ea trackerFactory = hlsFactory.f;
        trackerFactory.getClass();
        la playlistTracker = new la(hlsFactory.a, loadPolicy, playlistParser);
        long elapsedRealTimeOffsetMs = hlsFactory.l;
        boolean allowChunklessPreparation = hlsFactory.j;
        int useSessionKeys = hlsFactory.k ? 1 : 0;
        return new zh(mediaItem, hlsDataSource, extractorFactory, drmProvider, u9.g, loadPolicy, playlistTracker, elapsedRealTimeOffsetMs, allowChunklessPreparation, useSessionKeys);
    }

    /**
     * Applies or clears the video filters. With vivid on, two filters are installed; with it off,
     * an empty list removes any that were set. Does nothing without a player.
     */
    public void applyVividEffect() {
        le player = this.player;
        if(player == null) return;
        try {
            List filters;
            if(vividEnabled) {
                filters = new ArrayList();
                filters.add(new r7());
                filters.add(new ti());
            } else {
                filters = Collections.EMPTY_LIST;
            }
            player.F();
            try {
                // The reflective lookup throws IllegalStateException when the effect library is
                // absent. That, or any other RuntimeException from the player, turns vividEnabled
                // off for this controller only, without changing the stored preference.
                Class videoEffects = Class.forName("androidx.media3.effect.SingleInputVideoGraph$Factory");
                Class[] constructorParameterTypes = {y20.class};
                videoEffects.getConstructor(constructorParameterTypes);
            } catch(ClassNotFoundException | NoSuchMethodException e) {
                throw new IllegalStateException("Could not find required lib-effect dependencies.", e);
            }
            player.y(2, 13, filters);
        }
        catch(RuntimeException e) { this.vividEnabled = false; }
    }

    /**
     * Lists the player's current audio options in group order, taking only groups whose b.c equals
     * 1 and only entries where group.b(i) is true. Returns an empty list without a player.
     */
    public ArrayList<AudioTrackOption> getAudioTracks() {
        ArrayList tracks = new ArrayList();
        le player = this.player;
        if(player != null) {
            a iterator = player.k().a.listIterator(0);
            while(iterator.hasNext()) {
                e10 group = (e10)iterator.next();
                if(group.b.c == 1) {
                    for(int i = 0; i< group.a; i++) { if(group.b(i)) {
                        vf fmt = group.a(i);
                        // The fallback number counts the options already added, so the third
                        // listed option with no language or label becomes "Audio 3".
                        String label = MirrorPlaybackController.trackLabel(fmt, "Audio " + (tracks.size() + 1) );
                        int channels = fmt.J;
                        // Six channels append " 5.1" and eight append " 7.1"; any other count
                        // leaves the label unchanged.
                        if(channels == 6) {
                            label = label + " 5.1";
                        } else if(channels == 8) {
                            label = label + " 7.1";
                        }
                        boolean selected = group.e[i];
                        tracks.add(new AudioTrackOption(label, selected, 1, group, i)); } }
                }
            }
        }
        return tracks;
    }

    public long getDurationMs() {
        le player = this.player;
        // Returns 0 when there is no player or when it reports -9223372036854775807, the same
        // marker this class passes as start position when it has none.
        return player != null && player.m() != -9223372036854775807L? this.player.m() : 0L;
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
                long position = this.positionTracked ? Math.max(0L, this.player.h() ) : this.startPositionMs;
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
                le player = this.player;
                i4 source = buildMediaSource(next);
                // A position of 0 or less becomes the no-position marker, so the player uses its
                // default start; 93000 ms resumes at 93 seconds.
                long startPositionMs = position <= 0L ? -9223372036854775807L : position;
                player.F();
                List singletonList = Collections.singletonList(source);
                player.F();
                player.z(singletonList, 0, startPositionMs, false);
                this.player.v();
                le resumed = this.player;
                resumed.F();
                resumed.C(1, true);
                // The watchdog is re-armed only while no position has been tracked, with the same
                // timeouts as startPlayer: 45 s for type 4 and 25 s otherwise.
                if(!this.positionTracked) {
                    long timeout = this.mirrorSource != null && this.mirrorSource.type == 4 ? 45000L : 25000L;
                    this.mainHandler.postDelayed(this.stallWatchdog, timeout);
                }
            } else {
                le player = this.player;
                player.F();
                player.B(null);
                new v7(ru.i);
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
        le player = this.player;
        return player != null && player.n();
    }

    /**
     * Sizes and centres the surface within its parent for videoSize and frameMode. Does nothing
     * until videoSize has positive a and b and the surface has a View parent.
     */
    public void updateFrameLayout() {
        q30 size = this.videoSize;
        if (size.a > 0 && size.b > 0) {
            View view = this.surfaceView;
            if (view.getParent() instanceof View) {
                View parent = (View) view.getParent();
                int width = parent.getWidth();
                int height = parent.getHeight();
                q30 current = this.videoSize;
                // The picture aspect is a times c divided by b; with c = 1, a = 1440 and b = 1080
                // give 1.333.
                float aspect = current.a * current.c / current.b;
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
        le player = this.player;
        if (player == null) {
            return 0L;
        }
        // A negative position reported by the player is returned as 0.
        return Math.max(0L, player.h());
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
            le player = this.player;
            // The log line names the player by identity hash, the library build and the registered
            // modules, which are read under the lock on jo.class.
            StringBuilder message = new StringBuilder("Release ")
                    .append(Integer.toHexString(System.identityHashCode(player))).append(" [AndroidXMedia3/1.11.1] [")
                    .append(l20.a).append("] [");
            String registeredModules;
            synchronized(jo.class) {
                registeredModules = jo.b;
            }
            t3.C("ExoPlayerImpl", message.append(registeredModules).append("]").toString());

            player.F();
            player.x.a();
            player.y.b(false);
            player.z.a(false);
            rl helper = player.D;
            if(helper != null && Build.VERSION.SDK_INT >= 34) {
                Context context = (Context)((WeakReference)helper.e).get();
                if(context != null) {
                    context.unregisterDeviceIdChangeListener((ot)helper.f);
                }
            }

            yy audioBecomingNoisyManager = player.C;
            audioBecomingNoisyManager.f.e();

            le owner = audioBecomingNoisyManager.a;
            uy listenerToRemove = audioBecomingNoisyManager.b;
            owner.F();
            bl listeners = owner.m;
            listenerToRemove.getClass();
            if(listeners.i) {
                z1.y(Thread.currentThread() == listeners.a);
            }

            CopyOnWriteArraySet<al> entries = listeners.d;
            // Removing entries during the loop is allowed because a CopyOnWriteArraySet iterator
            // walks a snapshot; a matching entry is marked with d, and if c is set, its pending
            // event is sent once before removal.
            for(al entry : entries) {
                if(entry.a.equals(listenerToRemove)) {
                    zk event = listeners.c;
                    entry.d = true;
                    if (event != null && entry.c) {
                        entry.c = false;
                        event.d(entry.a, entry.b.b());
                    }
                    entries.remove(entry);
                }
            }

            ue internalPlayer = player.l;
            boolean releasedInTime;
            // The internal player is asked to release only once, guarded by K, and only while its
            // thread is alive. The wait is capped at 500 ms; if it runs out, an event with code 10
            // is queued for the listeners.
            if(!internalPlayer.K && internalPlayer.m.getThread().isAlive()) {
                internalPlayer.K = true;
                m7 condition = new m7(0);
                internalPlayer.k.b(7, condition).b();
                releasedInTime = condition.c(500L);
            } else {
                releasedInTime = true;
            }
            if(!releasedInTime) {
                player.m.e(10, new ea((byte)6));
            }
            player.m.d();
            player.j.e();
            player.t.b(player.r);
            os state = player.d0;
            // If state.p is set, state.a() replaces the state first. The state is then masked with
            // 1 and reset, and its positions q and r end as s and 0.
            if(state.p) {
                state = state.a();
                player.d0 = state;
            }
            os masked = le.r(state, 1);
            player.d0 = masked;
            os reset = masked.c(masked.b);
            player.d0 = reset;
            reset.q = reset.s;
            player.d0.r = 0L;
            n9 analytics = player.r;
            tz analyticsHandler = analytics.h;
            analyticsHandler.getClass();
            analyticsHandler.d(new b1(analytics, (byte)5));

            player.w();
            // The player's own Surface, if any, is released and dropped; b0 then marks the player
            // as released.
            Surface surface = player.P;
            if(surface != null) {
                surface.release();
                player.P = null;
            }
            player.b0 = true;

            // For a non-empty timeline, the current period must still be found in it; the message
            // given to z1.x names the period, the timeline class and its size.
            if(!player.d0.a.p()) {
                os current = player.d0;
                boolean periodFound = current.a.b(current.b.a) != -1;
                Object[] timeline = new Object[3];
                os latest = player.d0;
                timeline[0] = latest.b.a;
                timeline[1] = latest.a.getClass().getName();
                timeline[2] = player.d0.a.o();
                z1.x(String.format(Locale.US, "periodUid %s not found in timeline %s with size %d", timeline), periodFound);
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

        rb factory = new rb(ctx);
        this.renderersFactory = factory;

        mb pref = factory.e;
        pref.getClass();
        lb builder = new lb(pref);

        // Each language from the state is normalised by l20.P and added in order, so the first
        // listed language is preferred.
        String[] preferredLanguages = PlayState.splitLanguages(state.languages);
        uj languages = wj.i();
        for (String lang : preferredLanguages) {
            lang.getClass();
            languages.b(l20.P(lang));
        }
        builder.l = languages.f();
        builder.e(true);
        factory.l(builder);

        HashMap prioritizeAllocation = new HashMap();
        prioritizeAllocation.put(ht.c.a, 144179200);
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
        ta.a(bufferForPlaybackMs, 0, "bufferForPlaybackMs", "0");
        ta.a(bufferAfterRebufferMs, 0, "bufferForPlaybackAfterRebufferMs", "0");
        ta.a(minBufferMs, bufferForPlaybackMs, "minBufferMs", "bufferForPlaybackMs");
        ta.a(minBufferMs, bufferAfterRebufferMs, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
        ta.a(maxBufferMs, minBufferMs, "maxBufferMs", "minBufferMs");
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
        ta.a(0, 0, "backBufferDurationMs", "0");

        u6 allocationStrategy = new u6((byte)1);
        ta loadControl = new ta(allocationStrategy, minBufferMs, minBufferMs, maxBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackMs, bufferAfterRebufferMs, bufferAfterRebufferMs, targetBufferBytes, false, prioritizeAllocation);

        w0 builder1 = new w0();
        builder1.f = ctx;
        builder1.g = new w4(ctx, (byte)1);
        builder1.e = true;

        yd playerBuilder = new yd(ctx, builder1);
        rb selector = this.renderersFactory;
        // Each setting is preceded by a check on playerBuilder.m, which is set true just before
        // the player is built, so all settings must come before that point.
        z1.y(!playerBuilder.m);
        selector.getClass();
        playerBuilder.d = new t1(selector, (byte)11);
        z1.y(!playerBuilder.m);
        playerBuilder.e = new t1(loadControl, (byte)9);

        Long timeUnset = -9223372036854775807L;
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
            type.getClass();
            initialBitrateEstimates.put(type, 25_000_000L);
        }

        w9 bandwidthMeter = new w9(appContext, initialBitrateEstimates);
        z1.y(!playerBuilder.m);
        z1.g(bandwidthMeter != z3.a);
        playerBuilder.f = new t1(bandwidthMeter, (byte)10);
        z1.y(!playerBuilder.m);
        playerBuilder.m = true;
        this.player = new le(playerBuilder);
        if(this.vividEnabled) {
            this.applyVividEffect();
        }

        // On API 30 and above, U is set to Integer.MIN_VALUE and sent with y(2, 5, ...), but only
        // when it differs from the current value.
        if(Build.VERSION.SDK_INT >= 30) {
            le player = this.player;
            player.F();
            if(player.U != Integer.MIN_VALUE) {
                player.U = Integer.MIN_VALUE;
                player.y(2, 5, Integer.MIN_VALUE);
            }
        }

        SurfaceView view = this.surfaceView;
        le player = this.player;
        player.F();
        SurfaceHolder holder = view == null ? null : view.getHolder();
        player.F();

        // Without a holder, the player gets no surface and a 0x0 size. With a holder, the player's
        // callback is attached, and a valid surface is used at its current frame size; otherwise
        // the player runs with no surface for now.
        if(holder == null) {
            player.F();
            player.w();
            player.A(null);
            player.u(0, 0);
        } else {
            player.w();
            player.R = true;
            player.Q = holder;
            holder.addCallback(player.v);
            Surface surface = holder.getSurface();
            if(surface != null && surface.isValid() ){
                player.A(surface);
                Rect frame = holder.getSurfaceFrame();
                int width = frame.width();
                player.u(width, frame.height() );
            } else {
                player.A(null);
                player.u(0, 0);
            }
        }

        le scaled = this.player;
        scaled.F();
        scaled.T = true;
        scaled.y(2, 4, 1);

        // The listener receives gen, so events from this player can be told apart from those of a
        // later session.
        this.player.m.a(new PlayerEventListener(this, gen));

        n9 analytics = this.player.r;
        analytics.getClass();
        analytics.f.a(new AnalyticsRelay(this));

        le target = this.player;
        i4 source = buildMediaSource(request);
        target.F();
        List sources = Collections.singletonList(source);
        target.F();
        target.F();
        // The source is set without a start position; a positive state.positionMs is then applied
        // as a seek, while 0 or less starts at the default position.
        target.z(sources, -1, -9223372036854775807L, true);
        long startMs = state.positionMs;
        if(startMs > 0L) {
            this.player.x(startMs);
        }

        this.player.v();
        le starter = this.player;
        starter.F();
        starter.C(1, true);
        // Mirror sources get more time before the stall watchdog fires
        long timeout = this.mirrorSource != null && this.mirrorSource.type == 4 ? 45_000L : 25_000L;
        // The stall watchdog is posted last, after play is requested; onPlaybackFailed and release
        // remove it.
        this.mainHandler.postDelayed(this.stallWatchdog, timeout);
    }

    /**
     * Flips the state that isPlaying reports, through C(1, ...); does nothing without a player.
     */
    public void togglePlayPause() {
        le player = this.player;
        if(player != null) {
            boolean playWhenReady = !player.n();
            player.F();
            player.C(1, playWhenReady);
        }
    }
}
