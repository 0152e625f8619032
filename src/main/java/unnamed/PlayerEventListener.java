/*
 * Reacts to playback session events for one MirrorPlaybackController, reading and changing its
 * shared state and that of its host TvActivity. Errors get a readable name and then pass through
 * an ordered ladder: turn off the vivid effect, retry once per host with a desktop user agent,
 * fail at once on certain HTTP statuses when mirrorQueue has entries, back off and retry before
 * the first frame, re-prepare in place after it, and finally call onPlaybackFailed. The first
 * rendered frame sets positionTracked, which decides which of those paths apply and whether state
 * 2 arms the release watchdog. That first frame also logs the stream, matches the display frame
 * rate and drives the page scripts about Hindi audio.
 */
package unnamed;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceView;

import app.brironex.tv.TvActivity;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Bound to one controller; rendererIndex is used only to build the PlayerTask posted for delayed
 * retries.
 */
public final class PlayerEventListener implements PlayerListener {

    public final int rendererIndex;
    public final MirrorPlaybackController player;

    public PlayerEventListener(MirrorPlaybackController player, int index) {
        this.rendererIndex = index;
        this.player = player;
    }

    @Override
    public final void onPlayerMetadata(PlaybackMetadata metadata) {
        // Metadata updates are not used.
    }

    /**
     * Order matters: the size is stored on the controller before updateFrameLayout, which takes no
     * argument, is called.
     */
    @Override
    public final void onStreamChanged(VideoDimensions newSize) {
        MirrorPlaybackController controller = this.player;
        controller.videoSize = newSize;
        controller.updateFrameLayout();
    }

    @Override
    public final void onPlayerError(PlayerError error) {
        MirrorPlaybackController mirror = this.player;
        ControllerTask watchdog = mirror.stallWatchdog;
        Handler handler = mirror.mainHandler;
        int errorCode = error.errorCode;
        String errorName;
        // Maps the numeric code to its constant name for the log line and for onPlaybackFailed;
        // codes not matched here go to the nested switch below.
        switch (errorCode) {
            case 1002:
                errorName = "ERROR_CODE_BEHIND_LIVE_WINDOW";
                break;
            case 1003:
                errorName = "ERROR_CODE_TIMEOUT";
                break;
            case 1004:
                errorName = "ERROR_CODE_FAILED_RUNTIME_CHECK";
                break;
            case 1001:
                errorName = "ERROR_CODE_REMOTE_ERROR";
                break;
            case 1000:
                errorName = "ERROR_CODE_UNSPECIFIED";
                break;
            case 2001:
                errorName = "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED";
                break;
            case 2002:
                errorName = "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT";
                break;
            case 2003:
                errorName = "ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE";
                break;
            case 2004:
                errorName = "ERROR_CODE_IO_BAD_HTTP_STATUS";
                break;
            case 2005:
                errorName = "ERROR_CODE_IO_FILE_NOT_FOUND";
                break;
            case 2006:
                errorName = "ERROR_CODE_IO_NO_PERMISSION";
                break;
            case 2007:
                errorName = "ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED";
                break;
            case 2008:
                errorName = "ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE";
                break;
            case 2000:
                errorName = "ERROR_CODE_IO_UNSPECIFIED";
                break;
            case 3001:
                errorName = "ERROR_CODE_PARSING_CONTAINER_MALFORMED";
                break;
            case 3002:
                errorName = "ERROR_CODE_PARSING_MANIFEST_MALFORMED";
                break;
            case 3003:
                errorName = "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED";
                break;
            case 3004:
                errorName = "ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED";
                break;
            case 4001:
                errorName = "ERROR_CODE_DECODER_INIT_FAILED";
                break;
            case 4002:
                errorName = "ERROR_CODE_DECODER_QUERY_FAILED";
                break;
            case 4003:
                errorName = "ERROR_CODE_DECODING_FAILED";
                break;
            case 4004:
                errorName = "ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES";
                break;
            case 4005:
                errorName = "ERROR_CODE_DECODING_FORMAT_UNSUPPORTED";
                break;
            case 4006:
                errorName = "ERROR_CODE_DECODING_RESOURCES_RECLAIMED";
                break;
            case 5001:
                errorName = "ERROR_CODE_AUDIO_TRACK_INIT_FAILED";
                break;
            case 5002:
                errorName = "ERROR_CODE_AUDIO_TRACK_WRITE_FAILED";
                break;
            case 5003:
                errorName = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_WRITE_FAILED";
                break;
            case 5004:
                errorName = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_INIT_FAILED";
                break;
            case 6000:
                errorName = "ERROR_CODE_DRM_UNSPECIFIED";
                break;
            case 6001:
                errorName = "ERROR_CODE_DRM_SCHEME_UNSUPPORTED";
                break;
            case 6002:
                errorName = "ERROR_CODE_DRM_PROVISIONING_FAILED";
                break;
            case 6003:
                errorName = "ERROR_CODE_DRM_CONTENT_ERROR";
                break;
            case 6004:
                errorName = "ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED";
                break;
            case 6005:
                errorName = "ERROR_CODE_DRM_DISALLOWED_OPERATION";
                break;
            case 6006:
                errorName = "ERROR_CODE_DRM_SYSTEM_ERROR";
                break;
            case 6007:
                errorName = "ERROR_CODE_DRM_DEVICE_REVOKED";
                break;
            case 6008:
                errorName = "ERROR_CODE_DRM_LICENSE_EXPIRED";
                break;
            case 7000:
                errorName = "ERROR_CODE_VIDEO_FRAME_PROCESSOR_INIT_FAILED";
                break;
            case 7001:
                errorName = "ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED";
                break;
            default:
                // Resolves -110 to -102; anything else becomes "custom error code" when it is at
                // least 1000000, e.g. 1000005, and "invalid error code" otherwise, e.g. 999 or -1.
                switch (errorCode) {
                    case -110:
                        errorName = "ERROR_CODE_CONTENT_ALREADY_PLAYING";
                        break;
                    case -109:
                        errorName = "ERROR_CODE_END_OF_PLAYLIST";
                        break;
                    case -108:
                        errorName = "ERROR_CODE_SETUP_REQUIRED";
                        break;
                    case -107:
                        errorName = "ERROR_CODE_SKIP_LIMIT_REACHED";
                        break;
                    case -106:
                        errorName = "ERROR_CODE_NOT_AVAILABLE_IN_REGION";
                        break;
                    case -105:
                        errorName = "ERROR_CODE_PARENTAL_CONTROL_RESTRICTED";
                        break;
                    case -104:
                        errorName = "ERROR_CODE_CONCURRENT_STREAM_LIMIT";
                        break;
                    case -103:
                        errorName = "ERROR_CODE_PREMIUM_ACCOUNT_REQUIRED";
                        break;
                    case -102:
                        errorName = "ERROR_CODE_AUTHENTICATION_EXPIRED";
                        break;
                    default:
                        if (errorCode >= 1000000) {
                            errorName = "custom error code";
                        } else {
                            errorName = "invalid error code";
                        }
                        break;
                }
                break;
            // Case order does not matter in a Java switch, so these negative codes placed after
            // default are still matched directly and never reach the nested switch.
            case -6:
                errorName = "ERROR_CODE_NOT_SUPPORTED";
                break;
            case -4:
                errorName = "ERROR_CODE_PERMISSION_DENIED";
                break;
            case -3:
                errorName = "ERROR_CODE_BAD_VALUE";
                break;
            case -2:
                errorName = "ERROR_CODE_INVALID_STATE";
                break;
            case -100:
                errorName = "ERROR_CODE_DISCONNECTED";
                break;
        }
        // Codes 7000 and 7001 with the vivid effect on are handled by turning the effect off and
        // resuming from the current position. This returns before logging and leaves retryCount
        // and windowIndex unchanged. Because vividEnabled is now false, a second such error goes
        // down the normal ladder.
        if (mirror.vividEnabled && (errorCode == 7000 || errorCode == 7001)) {
            mirror.vividEnabled = false;
            mirror.applyVividEffect();
            long positionMs = mirror.player.getCurrentPosition();
            mirror.player.seekTo(positionMs);
            mirror.player.prepare();
            return;
        }
        // Produces e.g. "player error ERROR_CODE_IO_BAD_HTTP_STATUS (HttpStatusException)"; the
        // cause's simple class name is added only when a cause exists.
        StringBuilder msg = new StringBuilder("player error ").append(errorName);
        if (error.getCause() != null) {
            msg.append(" (").append(error.getCause().getClass().getSimpleName()).append(")");
        }
        Log.w("BrironexTV", msg.toString());
        // Retry once per host with a desktop user agent when the stream looks blocked.
        if (!mirror.positionTracked && mirror.mirrorSource != null && mirror.mirrorSource.type == 4 && !mirror.mirrorSource.headers.containsKey("User-Agent")) {
            // Triggers are code 3003, an HttpStatusException cause with status 401, 403 or 406,
            // or, when the direct cause is not an HttpStatusException, an UnknownHostException
            // anywhere in its cause chain.
            boolean tryDesktop = false;
            if (errorCode == 3003) {
                tryDesktop = true;
            } else {
                Throwable cause = error.getCause();
                if (cause instanceof HttpStatusException) {
                    int status = ((HttpStatusException) cause).statusCode;
                    if (status == 401 || status == 403 || status == 406) {
                        tryDesktop = true;
                    }
                } else {
                    Throwable errCause = cause;
                    // The walk starts at the direct cause itself, so an immediate
                    // UnknownHostException also counts; it stops at the first null getCause().
                    while (true) {
                        if (errCause == null) {
                            break;
                        }
                        if (errCause instanceof UnknownHostException) {
                            tryDesktop = true;
                            break;
                        }
                        errCause = errCause.getCause();
                    }
                }
            }
            if (tryDesktop) {
                String url = mirror.mirrorSource.url;
                String host = null;
                // A parse failure leaves host null, which skips the retry and lets the error
                // continue down the ladder.
                try {
                    host = Uri.parse(url).getHost();
                } catch (Exception ignored) {
                }
                // desktopUaHosts is static and shared by all controllers; add returns false for a
                // host already recorded, which limits this to one retry per host.
                if (host != null && MirrorPlaybackController.desktopUaHosts.add(host)) {
                    Log.i("BrironexTV", "desktop user agent retry for " + host + " (" + errorName + ")");
                    // The stall watchdog is cancelled before the reload so it cannot fire against
                    // the old attempt; it is armed again below with a fresh delay.
                    handler.removeCallbacks(watchdog);
                    PlaybackSession session = mirror.player;
                    MediaSourceItem source = MirrorPlaybackController.buildMediaSource(mirror.mirrorSource);
                    long startPos = mirror.startPositionMs;
                    // Resumes at startPositionMs when it is positive, e.g. 90000 starts at 90000
                    // ms; zero or a negative value passes PlaybackSession.TIME_UNSET instead.
                    long startMs = startPos > 0L ? startPos : PlaybackSession.TIME_UNSET;
                    session.verifyThread();
                    List list = Collections.singletonList(source);
                    session.verifyThread();
                    // Replaces the whole source list with the single rebuilt source at index 0,
                    // then prepares and sets play-when-ready, in that order.
                    session.setSources(list, 0, startMs, false);
                    session.prepare();
                    session.verifyThread();
                    session.setPlayWhenReady(1, true);
                    SourceRequest current = mirror.mirrorSource;
                    // The delay is 45000 ms for a type 4 source and 25000 ms otherwise, read from
                    // mirrorSource at this point.
                    handler.postDelayed(watchdog, current != null && current.type == 4 ? 45000L : 25000L);
                    return;
                }
            }
        }
        // When mirrorQueue has entries, HTTP 401, 403, 404 or 410 fails at once, both before and
        // after the first frame, skipping the backoff and in-place retries.
        if (!mirror.mirrorQueue.isEmpty()) {
            Throwable cause = error.getCause();
            if (cause instanceof HttpStatusException) {
                int status = ((HttpStatusException) cause).statusCode;
                if (status == 401 || status == 403 || status == 404 || status == 410) {
                    mirror.onPlaybackFailed(errorName, !mirror.positionTracked);
                    return;
                }
            }
        }
        // Backoff retries happen only before the first frame: for codes 2001, 2002 and 1003, or
        // for HTTP 408, 429 or any status of 500 and above.
        if (!mirror.positionTracked) {
            boolean retryable = false;
            if (errorCode == 2001 || errorCode == 2002 || errorCode == 1003) {
                retryable = true;
            } else {
                Throwable cause = error.getCause();
                if (cause instanceof HttpStatusException) {
                    int status = ((HttpStatusException) cause).statusCode;
                    if (status == 408 || status == 429 || status >= 500) {
                        retryable = true;
                    }
                }
            }
            // At most two retries, spaced retryCount * 1200 ms apart: the first fires after 1200
            // ms and the second after 2400 ms. A third retryable error ends in onPlaybackFailed,
            // since retryCount is not reset here.
            if (retryable && mirror.retryCount < 2) {
                mirror.retryCount++;
                handler.postDelayed(new PlayerTask(this, rendererIndex, (byte) 2), mirror.retryCount * 1200L);
                return;
            }
        }
        // After the first frame, any error not handled above gets up to three in-place recoveries.
        // Each one seeks to the current position and prepares again. Reaching state 3 resets
        // windowIndex to 0, so the limit counts failures in a row without a recovery.
        if (mirror.positionTracked && mirror.windowIndex < 3) {
            mirror.windowIndex++;
            long pos = mirror.player.getCurrentPosition();
            mirror.player.seekTo(pos);
            mirror.player.prepare();
            return;
        }
        // The flag tells onPlaybackFailed whether the failure happened before any frame was shown.
        mirror.onPlaybackFailed(errorName, !mirror.positionTracked);
    }

    /**
     * The body runs only while positionTracked is false; setting it here moves onPlayerError onto
     * its post-start recovery paths.
     */
    @Override
    public final void onRenderedFirstFrame() {
        MirrorPlaybackController mirror = this.player;
        if (mirror.positionTracked) {
            return;
        }
        mirror.positionTracked = true;
        mirror.mainHandler.removeCallbacks(mirror.stallWatchdog);
        // Logs the time since lastStartTimeMs; e.g. a start at 10000 and a first frame at 12350
        // logs 2350 ms.
        Log.i("BrironexTV", "first frame after " + (SystemClock.elapsedRealtime() - mirror.lastStartTimeMs) + " ms");
        SurfaceView surface = mirror.surfaceView;
        // Frame-rate matching needs API 31 or higher, a session and a surface, and a frameRate
        // above 0. Any RuntimeException is logged and swallowed so the rest of this handler still
        // runs.
        if (Build.VERSION.SDK_INT >= 31) {
            PlaybackSession session = mirror.player;
            if (session != null && surface != null) {
                try {
                    session.verifyThread();
                    TrackFormat format = session.videoFormat;
                    if (format != null) {
                        float rate = format.frameRate;
                        if (!(rate <= 0.0F)) {
                            FrameRateCompat.setFrameRate(surface.getHolder().getSurface(), rate);
                            Log.i("BrironexTV", "match frame rate " + rate + " fps");
                        }
                    }
                } catch (RuntimeException e) {
                    Log.w("BrironexTV", "frame rate not set: " + e);
                }
            }
        }
        // Marks the activity as playing, hides the loading view (8 is View.GONE) and refreshes the
        // controls.
        TvActivity activity = mirror.hostActivity;
        activity.playing = true;
        activity.playerController.loadingView.setVisibility(8);
        activity.playerController.update();
        // Hindi audio counts as present if forced, found among the audio tracks, or known for this stream.
        boolean hindi = false;
        if (activity.preferredLanguage == 1) {
            hindi = true;
        } else {
            MirrorPlaybackController media = activity.player;
            // An empty code array skips the scan; only groups of type 1 are checked.
            String[] langs = LanguageCodes.codesFor("hindi");
            PlaybackSession session = media.player;
            if (session != null && langs.length != 0) {
                GroupIterator it = session.getCurrentTracks().groups.listIterator(0);
                while (it.hasNext()) {
                    TrackGroupInfo group = (TrackGroupInfo) it.next();
                    if (group.group.type == 1) {
                        for (int i = 0; i < group.length; i++) {
                            TrackFormat format = group.getFormat(i);
                            // A missing language or label becomes an empty string, and Locale.ROOT
                            // lower-casing avoids locale-specific case rules.
                            String actual = format.language == null ? "" : format.language.toLowerCase(Locale.ROOT);
                            String label = format.label == null ? "" : format.label.toLowerCase(Locale.ROOT);
                            for (String expected : langs) {
                                // A match is either exact or a subtag form: with expected "hi",
                                // both "hi" and "hi-in" match, but "hin" does not.
                                if (actual.equals(expected) || actual.startsWith(expected + "-")) {
                                    hindi = true;
                                    break;
                                }
                            }
                            if (hindi) {
                                break;
                            }
                            // The label fallback applies only when the first code is "hi", e.g.
                            // language "" with label "Hindi 5.1".
                            if (langs[0].equals("hi") && label.contains("hindi")) {
                                hindi = true;
                                break;
                            }
                        }
                    }
                    // The inner break only leaves the per-format loop, so the flag is checked
                    // again to stop the group scan.
                    if (hindi) {
                        break;
                    }
                }
            }
            // As a last resort, the current stream's URL being in seenHindiUrls counts as Hindi.
            if (!hindi && activity.currentStream != null && activity.seenHindiUrls.contains(activity.currentStream.url)) {
                hindi = true;
            }
        }
        // Builds e.g. "playing video=1920x1080 audio=English*,Hindi hindi=false". A "*" marks
        // selected labels, and the resolution is empty without a session or video format.
        StringBuilder sb = new StringBuilder("playing video=");
        PlaybackSession session = activity.player.player;
        String resolution = "";
        if (session != null) {
            session.verifyThread();
            if (session.videoFormat != null) {
                session.verifyThread();
                int width = session.videoFormat.width;
                session.verifyThread();
                resolution = width + "x" + session.videoFormat.height;
            }
        }
        sb.append(resolution).append(" audio=");
        ArrayList<AudioTrackOption> tracks = activity.player.getAudioTracks();
        StringBuilder tracksStr = new StringBuilder();
        Iterator iterator = tracks.iterator();
        while (iterator.hasNext()) {
            AudioTrackOption track = (AudioTrackOption) iterator.next();
            tracksStr.append(tracksStr.length() == 0 ? "" : ",");
            tracksStr.append(track.label).append(track.selected ? "*" : "");
        }
        sb.append(tracksStr.toString()).append(" hindi=").append(hindi);
        Log.i("BrironexTV", sb.toString());
        // A probe pending for the current title takes priority: the page is told "on" and the
        // probe fields are cleared, while pendingHindiStream is left untouched.
        String probeTitle = activity.probedTitle;
        if (probeTitle != null && probeTitle.equals(activity.currentKey)) {
            activity.invokeScript("brironexTvProbe", TvActivity.quoteJs(activity.probedTitle), JSONObject.quote("on"));
            activity.probedTitle = null;
            activity.selectedTitle = null;
        } else {
            // The pending stream is consumed here, so it is tried at most once. It is used only
            // when no Hindi audio was found and its first element equals the current title; it
            // needs at least three elements.
            String[] pending = activity.pendingHindiStream;
            activity.pendingHindiStream = null;
            if (!hindi && pending != null && pending[0].equals(activity.currentKey)) {
                activity.useHindiStream(pending[0], pending[1], pending[2]);
            } else if ("hindi".equals(activity.playState.languages) && !hindi && activity.currentKey != null && !activity.currentKey.equals(activity.hindiTitle)) {
                activity.hindiTitle = activity.currentKey;
                activity.invokeScript("brironexTvHuntHindi", TvActivity.quoteJs(activity.hindiTitle));
            }
        }
    }

    @Override
    public final void onPlaybackStateChanged(int state) {
        MirrorPlaybackController mirror = this.player;
        ControllerTask watchdog = mirror.releaseWatchdog;
        Handler handler = mirror.mainHandler;
        TvActivity activity = mirror.hostActivity;
        // State 2 shows the spinner and re-arms the release watchdog, cancelling it first so only
        // one is pending. It is armed only after the first frame: 20000 ms with an empty
        // mirrorQueue, 10000 ms otherwise.
        if (state == 2) {
            activity.showSpinner(true);
            handler.removeCallbacks(watchdog);
            if (mirror.positionTracked) {
                handler.postDelayed(watchdog, mirror.mirrorQueue.isEmpty() ? 20000L : 10000L);
            }
        }
        // Every other state cancels the watchdog, so it fires only if state 2 lasts for the whole
        // delay.
        if (state != 2) {
            handler.removeCallbacks(watchdog);
        }
        if (state == 3) {
            activity.showSpinner(false);
            // Restores the three in-place recoveries that onPlayerError allows after the first
            // frame.
            mirror.windowIndex = 0;
            boolean hasVideo = false;
            // Reaching state 3 with no selected track in any type 2 group is reported as the
            // failure "no video track".
            GroupIterator it = mirror.player.getCurrentTracks().groups.listIterator(0);
            while (true) {
                if (it.hasNext()) {
                    TrackGroupInfo group = (TrackGroupInfo) it.next();
                    if (group.group.type == 2) {
                        for (int i = 0; i < group.selected.length; i++) {
                            if (group.isTrackSelected(i)) {
                                hasVideo = true;
                                break;
                            }
                        }
                    }
                    if (hasVideo) {
                        break;
                    }
                } else {
                    break;
                }
            }
            if (!hasVideo) {
                mirror.onPlaybackFailed("no video track", !mirror.positionTracked);
            }
        }
        // Progress is reported before the page is notified through brironexTvEnded.
        if (state == 4) {
            activity.reportProgress();
            activity.invokeScript("brironexTvEnded");
        }
    }
}
