/*
 * Hosts a web UI in a WebView and plays streams natively on a SurfaceView placed over it, with a
 * PlayerController overlay on top. The page drives the activity through the Tv object, exposed as
 * window.BrironexTV. Its methods either answer synchronously on the JavaScript bridge thread or
 * post work to mainHandler or fetchPool. The activity answers the page through invokeScript, which
 * calls optional window.brironexTv* functions. setupWebView creates loader, player,
 * playerContainer, hiddenWebHost and speechHelper, and most other methods dereference them without
 * checks, so it must have run first. State fields such as armed, playing, probedTitle and
 * pendingHindiStream are changed only in main-thread code or in tasks posted to mainHandler.
 */
package app.brironex.tv;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import app.brironex.WebPlayerActivity;
import unnamed.DeviceCaps;
import unnamed.WebViewHolder;
import unnamed.MirrorPlaybackController;
import unnamed.KeyState;
import unnamed.HttpResponse;
import unnamed.ScriptInjector;
import unnamed.WebRequestClient;
import unnamed.HttpClient;
import unnamed.BackHandler;
import unnamed.PlaybackSession;
import unnamed.PlayState;
import unnamed.SourceRequest;
import unnamed.FeatureFlags;
import unnamed.Loader;
import unnamed.PlayerController;
import unnamed.LoaderFactory;
import unnamed.MediaSource;
import unnamed.SpeechHelper;
import unnamed.StreamState;
import unnamed.UrlParams;
import unnamed.PendingCallback;
import unnamed.VoiceCallback;
import unnamed.Holder;
import unnamed.Registry;
import unnamed.ActionRunnable;
import unnamed.LoadTask;

/**
 * Android TV build of the player: the web UI runs in the WebView, while streams
 * are played natively on a surface placed over it. The page talks to the
 * player through window.BrironexTV.
 */
public class TvActivity extends WebPlayerActivity {

    /**
     * Anchored at the end and case-insensitive. For example "/seg12.TS" ends in a listed
     * extension, while "/master.m3u8" does not. A trailing query such as "?x=1" also stops the
     * match, because "$" must follow the extension.
     */
    public static final Pattern MEDIA_EXTENSIONS = Pattern.compile(
            "\\.(ts|m4s|m4a|m4v|aac|mp4|mkv|webm|jpe?g|png|webp|gif)$", Pattern.CASE_INSENSITIVE);

    /** Request code of the microphone permission prompt for voice search. */
    private static final int VOICE_PERMISSION_REQUEST = 51;

    /**
     * Values for preferredLanguage. The only shown check is in frameStream, where LANG_ORIGINAL
     * stops a switch to a Hindi stream during playback.
     */
    private static final int LANG_ORIGINAL = 1;
    private static final int LANG_UNDECIDED = 3;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Handed to the Loader in setupWebView. Both pools are shut down with shutdownNow in
     * onDestroy.
     */
    public final ExecutorService workerPool = Executors.newFixedThreadPool(3);
    /**
     * Runs the bodies of Tv.fetch, so at most four native requests run at once and later ones
     * queue.
     */
    public final ExecutorService fetchPool = Executors.newFixedThreadPool(4);

    /**
     * Created in setupWebView. Titles are activated, started and stopped through it, and
     * openInHiddenHost compares its activeKey() with the requested key.
     */
    public Loader loader;
    public FrameLayout playerContainer;
    public SurfaceView surfaceView;
    public PlayerController playerController;
    public MirrorPlaybackController player;
    /**
     * Owns the invisible 1x1 WebView that openInHiddenHost recreates for each server page. It is
     * destroyed on disarm and on closePlayerView.
     */
    public WebViewHolder hiddenWebHost;

    /** User agent of the WebView, handed to native requests. */
    public volatile String userAgent;

    // --- state ---
    public PlayState playState = PlayState.parse("{}");
    /**
     * Cleared by closePlayerView. frameStream compares it to decide whether a named stream belongs
     * to the title now playing.
     */
    public String currentKey;
    /**
     * Gates progress reports, the spinner, probing and frameStream's switching. closePlayerView
     * and switchServer clear it.
     */
    public boolean playing;
    /**
     * Set when the loader is activated for a named or probed stream. armTitle, closePlayerView,
     * invokeDisarm and an empty probe reset it.
     */
    public boolean armed;
    /**
     * frameStream compares its url with a newly named stream, so an identical url does not restart
     * playback.
     */
    public SourceRequest currentStream;
    public String hindiTitle;
    /**
     * Set only by a non-empty probe while playing. frameStream starts the loader at once for a
     * stream named for this key.
     */
    public String probedTitle;
    /** A Hindi stream named for a title that was not playing yet: key, url, referer. */
    public String[] pendingHindiStream;
    /**
     * Records the title whose Hindi stream was started. armTitle resets it to null.
     */
    public String selectedTitle;
    /**
     * nextKey and nextStream are both cleared in closePlayerView.
     */
    public String nextKey;
    public SourceRequest nextStream;
    public String lastSource;
    public long lastSeenAt;
    public SpeechHelper speechHelper;
    /**
     * Milliseconds from System.nanoTime, which is monotonic, so clock changes do not disturb the
     * 100 ms sound throttle in invokeSfx.
     */
    public long lastSfxTime;
    /**
     * Starts undecided. frameStream only tests it against LANG_ORIGINAL.
     */
    public int preferredLanguage = LANG_UNDECIDED;

    /** Recently named Hindi stream urls, capped at 40 entries. */
    public final Set<String> seenHindiUrls = Collections.newSetFromMap(
        new LinkedHashMap<String, Boolean>() {
            // The map keeps insertion order, so adding a 41st distinct url evicts the oldest one.
            // Adding a url already present does not move it to the newest position.
            @Override public boolean removeEldestEntry(Map.Entry<String, Boolean> e) {
                return size() > 40;
            }
        });

    /**
     * The ticker reschedules itself whether or not it reports. It is first posted in setupWebView
     * and runs until onDestroy removes every mainHandler callback.
     */
    public final Runnable progressTicker = new Runnable() {
        @Override public void run() {
            // Reports the playback position to the page every 10 seconds.
            if (player != null && player.player != null && playing) {
                reportProgress();
            }
            mainHandler.postDelayed(this, 10000);
        }
    };

    /**
     * Produces a quoted and escaped JSON string literal that is also valid as a JavaScript string
     * argument for invokeScript. A null input becomes an empty quoted string.
     */
    public static String quoteJs(String s) {
        return JSONObject.quote(s == null ? "" : s);
    }

    /** Case-insensitive header lookup. */
    public static String headerValue(String name, Map map) {
        // Performs a linear scan and returns the first key that matches ignoring case. A null map
        // or a missing name gives null, and a null key in the map never matches because
        // equalsIgnoreCase(null) is false.
        if (map != null) {
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                if (name.equalsIgnoreCase((String) entry.getKey())) {
                    return (String) entry.getValue();
                }
            }
        }
        return null;
    }

    /** Loads a server page in an invisible 1x1 WebView for the title that is currently armed. */
    public final void openInHiddenHost(String url, String key, String referer) {
        // A null key, or a key that no longer equals loader.activeKey(), drops the request. This
        // way a page queued for a title that was re-armed or disarmed never loads.
        if (key != null && key.equals(loader.activeKey())) {
            WebViewHolder host = hiddenWebHost;
            PendingCallback callback = new PendingCallback(this, key, referer);
            // The previous hidden page is torn down first, so only one server page is loaded at a
            // time.
            host.destroyWebView();
            Uri uri = Uri.parse(url);
            // Keeps only the host name of the page url, or an empty string when the url has none.
            host.url = uri.getHost() == null ? "" : uri.getHost();
            (host.webView = new WebView(host.activity)).getSettings().setJavaScriptEnabled(true);
            host.webView.getSettings().setDomStorageEnabled(true);
            host.webView.getSettings().setSupportMultipleWindows(false);
            host.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            // Media in the hidden page cannot start without a user gesture, and there is never one
            // in an invisible view.
            host.webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
            host.webView.setVisibility(View.INVISIBLE);
            host.webView.setWebViewClient(new WebRequestClient(host, (byte) 1));
            // The view is attached at 1x1 and INVISIBLE, so the page runs and executes scripts
            // without being seen.
            host.container.addView(host.webView, new FrameLayout.LayoutParams(1, 1));
            // Records when this load started, before loadUrl is called.
            host.timestamp = System.currentTimeMillis();
            host.webView.loadUrl(url);
            // After 700 ms the LoadTask receives the host and a PendingCallback that carries this
            // activity, the key and the referer.
            host.mainHandler.postDelayed(new LoadTask(host, callback), 700L);
        }
    }

    public final void reportProgress() {
        // Skipped until a positive duration is known. Values are sent as whole seconds, for
        // example 95500 ms becomes 95. Because of short-circuiting, player is only touched while
        // playing is true.
        if (playing && player.getDurationMs() > 0L) {
            invokeScript("brironexTvProgress", String.valueOf(player.getPositionMs() / 1000L),
                    String.valueOf(player.getDurationMs() / 1000L));
        }
    }

    public final String statusLabel() {
        String language;
        // Any other value, including null, reads as Original.
        if ("hindi".equals(playState.languages)) {
            language = "Hindi";
        } else if ("english".equals(playState.languages)) {
            language = "English";
        } else {
            language = "Original";
        }
        int size = playState.items.size();
        // For example, serverIndex 1 with three items gives "Server 2 of 3 · Hindi". With no items
        // only the language is shown.
        if (size > 0) {
            return "Server " + (playState.serverIndex + 1) + " of " + size + " \u00b7 " + language;
        }
        return language;
    }

    /**
     * Marks the key as the Hindi and selected title and tells the page. It then activates the key
     * on the loader before starting the url with referer-based headers.
     */
    public final void useHindiStream(String key, String url, String referer) {
        hindiTitle = key;
        selectedTitle = key;
        invokeScript("brironexTvHindiNamed", quoteJs(key));
        armed = true;
        loader.activate(key);
        loader.start(url, headersFor(referer), true);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // While the player is on screen, the remote's keys drive the player.
        View container = playerContainer;
        if (container != null && container.getVisibility() == View.VISIBLE) {
            PlayerController controller = playerController;
            int keyCode = event.getKeyCode();
            KeyState keyState = controller.keyState;
            HashSet pressed = (HashSet) keyState.pressedKeys;
            boolean down;
            // Tracks held keys so the release of a key is told apart from a press. An up event
            // whose down was not recorded, for example one begun before the player appeared,
            // counts as a press.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                pressed.add(keyCode);
                down = true;
            } else {
                down = !pressed.remove(keyCode);
            }
            BackHandler backHandler = controller.backHandler;
            handled: {
                // While the back handler is active, Back only dismisses it and is always consumed.
                // Other keys leave the labelled block and reach the views through super.
                if (backHandler.active) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (down) {
                            backHandler.dismiss();
                            return true;
                        }
                        return true;
                    }
                } else {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back always acts on the press. Its release is swallowed so it cannot
                        // reach the page.
                        if (!down) {
                            return true;
                        }
                        // The first Back hides the overlay. The next Back closes the player and
                        // reports position to the page.
                        if (controller.overlayShown) {
                            controller.hideOverlay();
                            return true;
                        }
                        TvActivity activity = controller.activity;
                        MirrorPlaybackController q = controller.player;
                        if (q != null) {
                            q.getPositionMs();
                        }
                        MirrorPlaybackController q1 = controller.player;
                        if (q1 != null) {
                            q1.getDurationMs();
                        }
                        activity.closePlayerView(true);
                        return true;
                    }
                    // ENTER, NUMPAD_ENTER and DPAD_CENTER all end up at the overlay toggle further
                    // below.
                    if (keyCode != KeyEvent.KEYCODE_ENTER) {
                        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                            if (down) {
                                MirrorPlaybackController q = controller.player;
                                if (q != null) {
                                    q.togglePlayPause();
                                    controller.showOverlay();
                                    return true;
                                }
                            }
                            return true;
                        }
                        if (keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER) {
                            // Media rewind and fast forward move by a fixed 30 seconds per press.
                            // Their releases are consumed.
                            if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                                if (down) {
                                    controller.seekBy(-30000L);
                                    return true;
                                }
                                return true;
                            }
                            long step = 30000L;
                            if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                                if (down) {
                                    controller.seekBy(30000L);
                                    return true;
                                }
                                return true;
                            }
                            // PLAY and PAUSE only toggle when the player is in the opposite state,
                            // so a repeated PLAY does not pause.
                            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                                if (down) {
                                    MirrorPlaybackController q = controller.player;
                                    if (q != null && !q.isPlaying()) {
                                        controller.player.togglePlayPause();
                                        controller.showOverlay();
                                        return true;
                                    }
                                }
                                return true;
                            }
                            if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                                if (down) {
                                    MirrorPlaybackController q = controller.player;
                                    if (q != null && q.isPlaying()) {
                                        controller.player.togglePlayPause();
                                        controller.showOverlay();
                                        return true;
                                    }
                                }
                                return true;
                            }
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_DPAD_UP:
                                case KeyEvent.KEYCODE_DPAD_DOWN:
                                    // With the overlay hidden, up or down only shows it. With the
                                    // overlay shown, the timer is extended and the key passes to
                                    // the overlay's views for focus movement.
                                    if (!controller.overlayShown) {
                                        if (down) {
                                            controller.showOverlay();
                                            return true;
                                        }
                                        return true;
                                    }
                                    controller.extendOverlay();
                                    break handled;
                                case KeyEvent.KEYCODE_DPAD_LEFT:
                                case KeyEvent.KEYCODE_DPAD_RIGHT:
                                    {
                                        // While the overlay is up and the seek bar lacks focus,
                                        // left and right move focus between overlay controls
                                        // instead of seeking.
                                        boolean seekFocused = controller.overlayShown && controller.seekBar.hasFocus();
                                        if (controller.overlayShown && !seekFocused) {
                                            controller.extendOverlay();
                                            break handled;
                                        }
                                        if (down) {
                                            // Held keys seek further the longer they repeat.
                                            long direction = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : -1;
                                            int repeatCount = event.getRepeatCount();
                                            // The step grows with auto-repeat. Repeats 0–4 seek 10
                                            // s, repeats 5–14 keep the 30 s default, and repeats
                                            // from 15 on seek 60 s. For example, the 20th repeat
                                            // of RIGHT seeks by +60000 ms.
                                            if (repeatCount < 5) {
                                                step = 10000L;
                                            } else if (repeatCount >= 15) {
                                                step = 60000L;
                                            }
                                            controller.seekBy(direction * step);
                                            return true;
                                        }
                                        return true;
                                    }
                                case KeyEvent.KEYCODE_DPAD_CENTER:
                                    break;
                                default:
                                    break handled;
                            }
                        }
                    }
                    // With the overlay hidden, a centre or enter press toggles play and pause only
                    // on its first event, so holding the key does not flip it repeatedly. With the
                    // overlay shown, the key passes on to the focused overlay control.
                    if (!controller.overlayShown) {
                        if (down && event.getRepeatCount() == 0) {
                            MirrorPlaybackController q = controller.player;
                            if (q != null) {
                                q.togglePlayPause();
                                controller.showOverlay();
                                return true;
                            }
                        }
                        return true;
                    }
                    controller.extendOverlay();
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                return true;
            }
        }
        // Reached when the player is hidden, or when a key was not consumed above.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void setupWebView(WebView webView) {
        // Lay the page out for a 1280 CSS pixel wide screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        DisplayMetrics initialMetrics = getResources().getDisplayMetrics();
        // Scales the page so 1280 CSS pixels fill the screen width. For example, 1920 px gives 150
        // and 3840 px gives 300. The value is kept at least 1.
        int initialScale = Math.round(initialMetrics.widthPixels * 100f / 1280f);
        webView.setInitialScale(Math.max(1, initialScale));
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        loader = new Loader(this, workerPool, new LoaderFactory((byte) 1));
        userAgent = webView.getSettings().getUserAgentString();
        // Shares the WebView user agent through this static field, and through headersFor, so
        // native requests carry the same user agent as the page.
        MirrorPlaybackController.userAgentOverride = userAgent;
        Log.i("BrironexTV", "file user agent " + userAgent);
        try {
            // Both scripts are registered for every origin. The first one returns early on
            // appassets.androidplatform.net, the default host of the platform's asset loader, so
            // the app's own page is never muted.
            if (FeatureFlags.enabled("DOCUMENT_START_SCRIPT")) {
                // Keeps media on server pages muted until the page is told 'loud',
                // and reports playing video to the top frame.
                ScriptInjector.inject(webView,
                    "(function(){if(location.hostname==='appassets.androidplatform.net')return;" +
                    "var P=HTMLMediaElement.prototype,play=P.play,loud=false;" +
                    "function hush(m){if(loud)return;try{m.muted=true;m.volume=0;}catch(e){}}" +
                    "P.play=function(){hush(this);return play.apply(this,arguments);};" +
                    "document.addEventListener('volumechange',function(e){if(e.target&&e.target.muted===false)hush(e.target);},true);" +
                    "var told=0;function tell(m){try{if(!m.videoWidth||m.paused||m.currentTime<0.5)return;" +
                    "var t=Date.now();if(t-told<3000)return;told=t;" +
                    "window.top.postMessage({brironex:'media',state:'playing',w:m.videoWidth,h:m.videoHeight,d:m.duration||0},'*');" +
                    "}catch(e){}}" +
                    "document.addEventListener('playing',function(e){if(e.target)hush(e.target);},true);" +
                    "document.addEventListener('timeupdate',function(e){if(e.target&&e.target.tagName==='VIDEO')tell(e.target);},true);" +
                    "window.addEventListener('message',function(e){var d=e.data;" +
                    "if(!d||d.brironex!=='loud')return;loud=true;" +
                    "var all=document.querySelectorAll('video,audio');" +
                    "for(var i=0;i<all.length;i++){try{if(!all[i].paused){all[i].muted=false;all[i].volume=1;}}catch(x){}}" +
                    "var fr=document.querySelectorAll('iframe');" +
                    "for(var j=0;j<fr.length;j++){try{fr[j].contentWindow.postMessage({brironex:'loud'},'*');}catch(x){}}});" +
                    "})();",
                    Collections.singleton("*"));
                // The server helper script ships as an asset.
                String helper;
                // The buffer is sized from available(), so anything past that length is not read.
                // The loop stops on a short or failed read and decodes only the bytes actually
                // read.
                try (InputStream input = getAssets().open("server-help.js")) {
                    int size = input.available();
                    byte[] source = new byte[size];
                    int offset = 0;
                    while (offset < source.length) {
                        int read = input.read(source, offset, source.length - offset);
                        if (read <= 0) break;
                        offset += read;
                    }
                    helper = new String(
                            source, 0, offset, StandardCharsets.UTF_8);
                } catch (IOException ignored) {
                    // If the asset cannot be opened or read, an empty helper is still injected.
                    helper = "";
                }
                ScriptInjector.inject(webView, helper,
                        Collections.singleton("*"));
                Log.i("BrironexTV", "server pages muted, server helpers on");
            }
        } catch (RuntimeException e) {
            Log.w("BrironexTV", "cannot mute server pages: " + e);
        }
        // The name under which the page reaches Tv.
        webView.addJavascriptInterface(new Tv(), "BrironexTV");
        // The player views are added to the WebView's own parent, so they cover the page once made
        // visible.
        ViewGroup content = (ViewGroup) webView.getParent();

        // The container starts GONE and black. dispatchKeyEvent, onStop and closePlayerView treat
        // its visibility as "player on screen".
        playerContainer = new FrameLayout(this);
        playerContainer.setBackgroundColor(0xFF000000);
        playerContainer.setVisibility(View.GONE);
        surfaceView = new SurfaceView(this);
        // The surface is added before the controller, so the controller overlay draws on top of
        // the video.
        playerContainer.addView(surfaceView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        playerController = new PlayerController(this, this);
        playerContainer.addView(playerController, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        content.addView(playerContainer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Renders onto surfaceView. It must exist before any title is armed or closed.
        player = new MirrorPlaybackController(this, surfaceView, this);
        // Shares the same parent, so hidden server pages are attached beside the page and the
        // player.
        hiddenWebHost = new WebViewHolder(this, content);

        // The speech helper gets the activity, used for permission checks, and a VoiceCallback
        // that receives the outcomes.
        VoiceCallback voiceCallback = new VoiceCallback(this);
        SpeechHelper helperInstance = new SpeechHelper();
        helperInstance.activity = this;
        helperInstance.callback = voiceCallback;
        speechHelper = helperInstance;

        // The first progress tick runs 10 seconds after setup.
        mainHandler.postDelayed(progressTicker, 10000);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.requestFocus();
    }

    // --- lifecycle ---

    @Override
    public final void onCreate(Bundle saved) {
        super.onCreate(saved);
        handleIntent(getIntent());
    }

    @Override
    public final void onDestroy() {
        // The recognizer is destroyed and the field is nulled, so the helper holds no released
        // instance.
        SpeechHelper helper = speechHelper;
        if (helper != null) {
            SpeechRecognizer recognizer = (SpeechRecognizer) helper.recognizer;
            if (recognizer != null) {
                recognizer.destroy();
                helper.recognizer = null;
            }
        }
        // Removes the progress ticker and every posted task, including pending bridge calls and
        // invokeScript posts.
        mainHandler.removeCallbacksAndMessages(null);
        if (player != null) player.release();
        // shutdownNow interrupts running work and drops queued fetches. Queued ones never call
        // brironexTvFetched.
        workerPool.shutdownNow();
        fetchPool.shutdownNow();
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == VOICE_PERMISSION_REQUEST) {
            SpeechHelper helper = speechHelper;
            // When permission is granted, listening starts at once.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                helper.startListening();
                return;
            }
            // After a refusal, a rationale flag of true means the user may be asked again, which
            // is reported as "denied". A false flag, meaning the prompt will not show again, is
            // reported as "blocked".
            boolean showRationale = ((TvActivity) helper.activity)
                    .shouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO");
            ((VoiceCallback) helper.callback).accept(showRationale ? "denied" : "blocked", "");
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (playerContainer != null) {
            // Leaving the app ends playback. If the player is visible or a session exists, the
            // position is reported and the view is closed with the page notified.
            if (playerContainer.getVisibility() != View.VISIBLE && player.player == null) {
                return;
            }
            reportProgress();
            closePlayerView(true);
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus is handed back only when the player is hidden. While the player is up, focus stays
        // with its views.
        if (hasFocus && playerContainer != null && playerContainer.getVisibility() != View.VISIBLE) {
            // The player is hidden: hand key focus back to the page.
            webView.requestFocus();
        }
    }

    public final void armTitle(String key, String stateJson) {
        Log.i("BrironexTV", "arm " + key);
        // Clears the state of the previous title, including any Hindi stream kept for it, before
        // the new state JSON is parsed.
        armed = false;
        selectedTitle = null;
        pendingHindiStream = null;
        playState = PlayState.parse(stateJson);
        // audioLanguage is a field inherited from WebPlayerActivity. It follows the languages of
        // the armed state.
        audioLanguage = playState.languages;
        loader.activate(key);
        // When the player is already showing, the overlay is rebound to the new state and its
        // status label is refreshed.
        if (playerContainer.getVisibility() == View.VISIBLE) {
            playerController.bind(player, playState);
            playerController.setStatus(statusLabel());
        }
    }

    public final void closePlayerView(boolean notifyPage) {
        // The hidden page is destroyed even when no player is showing.
        hiddenWebHost.destroyWebView();
        if (playerContainer.getVisibility() != View.VISIBLE && player.player == null) {
            return;
        }
        // Position and duration are read before player.release(), in whole seconds.
        long position = player.getPositionMs() / 1000L;
        long duration = player.getDurationMs() / 1000L;
        boolean wasPlaying = playing;
        armed = false;
        nextKey = null;
        nextStream = null;
        loader.stop();
        player.release();
        playerController.reset();
        playerContainer.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        playing = false;
        currentKey = null;
        webView.requestFocus();
        // For example, closing at 754000 ms of a 3600000 ms stream reports 754 and 3600. Closing
        // when nothing was playing reports -1 and -1.
        if (notifyPage) {
            // -1 tells the page that nothing was playing.
            invokeScript("brironexTvClosed", String.valueOf(!wasPlaying ? -1L : position),
                    String.valueOf(!wasPlaying ? -1L : duration));
        }
    }

    /** Debuggable builds only: "force4k" and "testUrl" extras for testing the player. */
    public final void handleIntent(Intent intent) {
        // Does nothing unless the application is debuggable and an intent is present.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 && intent != null) {
            if (intent.getBooleanExtra("force4k", false)) {
                DeviceCaps.forceUhd = true;
            }
            String testUrl = intent.getStringExtra("testUrl");
            if (testUrl != null) {
                // A fresh key from the current time, armed with fixed Hindi test state. armTitle
                // activates it on the loader, so openInHiddenHost's activeKey check passes.
                String key = "dbg" + System.currentTimeMillis();
                armTitle(key, "{\"title\":\"Test stream\",\"subtitle\":\"Debug\",\"lang\":\"hindi\",\"servers\":[\"Test\"],\"index\":0,\"series\":true}");
                // If UrlParams.find returns a page url for "g=", that page is loaded in the hidden
                // host. Otherwise testUrl is started directly with no headers.
                String pageUrl = UrlParams.find(testUrl, "g=");
                if (pageUrl != null) {
                    openInHiddenHost(pageUrl, key, null);
                    return;
                }
                loader.start(testUrl, new HashMap<>(), true);
            }
        }
    }

    /** Calls window.name(args...) in the page if that function exists. */
    public final void invokeScript(String name, String... args) {
        // Arguments are pasted in as raw JavaScript. Strings must already be quoted with quoteJs,
        // and numbers are passed as their decimal text. For example, ("brironexTvProgress", "95",
        // "3600") becomes "window.brironexTvProgress && window.brironexTvProgress(95,3600)".
        StringBuilder builder = new StringBuilder("window.").append(name).append(" && window.").append(name).append("(");
        StringBuilder joined = new StringBuilder();
        if (args.length > 0) {
            joined.append((CharSequence) args[0]);
            for (int i = 1; i < args.length; i++) {
                joined.append((CharSequence) ",");
                joined.append((CharSequence) args[i]);
            }
        }
        String script = builder.append(joined.toString()).append(")").toString();
        ActionRunnable action = new ActionRunnable(this, script, (byte) 21);
        // The script is posted to the main thread, so background threads such as fetchPool can
        // call this method.
        mainHandler.post(action);
    }

    public final void showSpinner(boolean show) {
        // Has no effect unless playing. Showing the spinner also clears its text.
        if (playing) {
            PlayerController controller = playerController;
            View spinner = controller.loadingView;
            int visibility;
            if (show) {
                controller.loadingText.setText("");
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
            spinner.setVisibility(visibility);
        }
    }

    public final void switchServer(int index) {
        // Progress is reported before playing is cleared, because reportProgress does nothing once
        // playing is false.
        reportProgress();
        MirrorPlaybackController controller = player;
        Handler handler = controller.mainHandler;
        // Both watchdogs are removed before the session stops, so neither fires for the stream
        // being abandoned.
        handler.removeCallbacks(controller.stallWatchdog);
        handler.removeCallbacks(controller.releaseWatchdog);
        PlaybackSession session = controller.player;
        if (session != null) {
            session.verifyThread();
            session.stopInternal(null);
            Object none = Holder.NONE;
            MediaSource current = Registry.CURRENT;
            StreamState empty = StreamState.EMPTY;
            long positionUs = session.playbackInfo.positionUs;
            new Holder(empty);
        }
        // The page chooses the new server. The activity only shows "Switching server…" and passes
        // the index on.
        playing = false;
        playerController.setStatus("Switching server\u2026");
        invokeScript("brironexTvPickServer", String.valueOf(index));
    }

    public final HashMap headersFor(String origin) {
        HashMap<String, String> headers = new HashMap<>();
        // Only an https origin adds Referer (the origin plus "/") and Origin. A null or other
        // origin gives at most the User-Agent header.
        if (origin != null && origin.startsWith("https://")) {
            headers.put("Referer", origin.concat("/"));
            headers.put("Origin", origin);
        }
        // User-Agent is left out until setupWebView has read it.
        if (userAgent != null) {
            headers.put("User-Agent", userAgent);
        }
        return headers;
    }

    /** Exposed to JavaScript as window.BrironexTV. */
    final class Tv {

        /**
         * The private invoke* methods run on the main thread through posts from the bridge methods
         * below.
         */
        private void invokeClosePlayer() {
            // Passes false, so the page, which asked for the close, is not called back with
            // brironexTvClosed.
            closePlayerView(false);
        }

        /**
         * Stops loading and the hidden page but leaves the player view open.
         */
        private void invokeDisarm() {
            armed = false;
            hiddenWebHost.destroyWebView();
            loader.stop();
        }

        private void invokeProbe(String key) {
            if (key != null && !key.isEmpty()) {
                // A non-empty key takes effect only while the player is visible and playing.
                // Otherwise it is ignored and not stored.
                if (playerContainer.getVisibility() == View.VISIBLE && playing) {
                    probedTitle = key;
                    armed = true;
                    loader.activate(key);
                }
            } else {
                // A null or empty key clears the probe. The loader is stopped only if something
                // was armed.
                probedTitle = null;
                if (armed) {
                    armed = false;
                    loader.stop();
                }
            }
        }

        private void invokeSfx(String name) {
            if (webView != null && name != null) {
                // "down" keeps this default. Unknown names return without any sound.
                int effect = SoundEffectConstants.NAVIGATION_DOWN;
                switch (name) {
                    case "up":
                        effect = SoundEffectConstants.NAVIGATION_UP;
                        break;
                    case "down":
                        break;
                    case "left":
                        effect = SoundEffectConstants.NAVIGATION_LEFT;
                        break;
                    case "click":
                        effect = SoundEffectConstants.CLICK;
                        break;
                    case "right":
                        effect = SoundEffectConstants.NAVIGATION_RIGHT;
                        break;
                    default:
                        return;
                }
                // Navigation sounds are limited to one per 100 ms; clicks always play.
                long now = System.nanoTime() / 1000000L;
                // For example, "left" at 1000 ms plays, "right" at 1050 ms is skipped, and "right"
                // at 1100 ms plays. A click always plays and also restarts the window.
                if ("click".equals(name) || now - lastSfxTime >= 100L) {
                    lastSfxTime = now;
                    Log.v("BrironexTV", "sfx ".concat(name));
                    webView.playSoundEffect(effect);
                }
            }
        }

        private void invokeVoice() {
            SpeechHelper helper = speechHelper;
            TvActivity activity = (TvActivity) helper.activity;
            // Without the microphone permission the system prompt is shown. Listening then starts
            // from onRequestPermissionsResult under VOICE_PERMISSION_REQUEST.
            if (activity.checkSelfPermission("android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, VOICE_PERMISSION_REQUEST);
                return;
            }
            helper.startListening();
        }

        @JavascriptInterface public void arm(String key, String state) {
            mainHandler.post(() -> armTitle(key, state));
        }

        @JavascriptInterface public String caps() {
            // Runs synchronously on the bridge thread and returns JSON such as
            // {"uhd":true,"hdr":false,"dv":false}.
            Context context = TvActivity.this;
            DeviceCaps caps;
            // With forceUhd set, UHD is reported without HDR or the DOLBY_VISION type, and the
            // display is not inspected.
            if (DeviceCaps.forceUhd) {
                caps = new DeviceCaps(true, false, false);
            } else {
                Display display = ((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE))
                        .getDisplay(Display.DEFAULT_DISPLAY);
                boolean uhdPanel = false;
                boolean hdr = false;
                boolean dolbyVision = false;
                if (display != null) {
                    for (Display.Mode mode : display.getSupportedModes()) {
                        // Any supported mode whose longer side is at least 3840 pixels counts, so
                        // portrait-listed modes count too.
                        if (Math.max(mode.getPhysicalWidth(), mode.getPhysicalHeight()) >= 3840) {
                            uhdPanel = true;
                        }
                    }
                    Display.HdrCapabilities hdrCapabilities = display.getHdrCapabilities();
                    if (hdrCapabilities != null) {
                        for (int type : hdrCapabilities.getSupportedHdrTypes()) {
                            if (type == Display.HdrCapabilities.HDR_TYPE_HDR10
                                    || Build.VERSION.SDK_INT >= 29 && type == Display.HdrCapabilities.HDR_TYPE_HDR10_PLUS) {
                                hdr = true;
                            }
                            if (type == Display.HdrCapabilities.HDR_TYPE_DOLBY_VISION) {
                                dolbyVision = true;
                            }
                        }
                    }
                }
                // UHD also needs an HEVC decoder. HDR and the DOLBY_VISION flag are only reported
                // on top of UHD, and the latter also needs a dolby-vision decoder.
                boolean uhd = uhdPanel && DeviceCaps.hasDecoder("video/hevc");
                caps = new DeviceCaps(uhd, uhd && hdr,
                        uhd && dolbyVision && DeviceCaps.hasDecoder("video/dolby-vision"));
            }
            return "{\"uhd\":" + caps.uhd + ",\"hdr\":" + caps.hdr + ",\"dv\":" + caps.dv + "}";
        }

        @JavascriptInterface public void closePlayer() {
            mainHandler.post(() -> invokeClosePlayer());
        }

        @JavascriptInterface public void disarm() {
            mainHandler.post(() -> invokeDisarm());
        }

        /**
         * Performs an https request natively and hands the result to
         * window.brironexTvFetched(id, json). Option keys starting with ':' are
         * :method, :body and :redirect; all other keys are sent as headers.
         */
        @JavascriptInterface public void fetch(String id, String url, String optsJson, int timeout) {
            // The user agent is captured on the bridge thread before the request is queued.
            String ua = userAgent;
            fetchPool.execute(() -> {
                String quotedId = quoteJs(id);
                JSONObject result = new JSONObject();
                String out;
                try {
                    JSONObject opts = (optsJson == null || optsJson.isEmpty())
                            ? new JSONObject() : new JSONObject(optsJson);
                    // A timeout of zero or less becomes 8000 ms, and any value is then clamped to
                    // 1000–20000 ms. For example, 500 becomes 1000 and 30000 becomes 20000.
                    int deadline = Math.max(1000, Math.min(timeout > 0 ? timeout : 8000, 20000));
                    // Only POST is kept as given. Any other method is sent as GET.
                    String method = "POST".equalsIgnoreCase(opts.optString(":method", "GET"))
                            ? "POST" : "GET";
                    String body = opts.has(":body") ? opts.optString(":body") : null;
                    // With ":redirect" set to "manual", the first redirect is returned with its
                    // resolved location instead of being followed.
                    boolean manual = "manual".equals(opts.optString(":redirect", ""));

                    // Redirects are followed as GET without a body.
                    JSONArray sets = new JSONArray();
                    String u = url;
                    int hop = 0;
                    while (true) {
                        // Up to seven requests are made, following six redirects. A seventh
                        // redirect raises the error.
                        if (hop > 6) throw new IllegalStateException("too many redirects");
                        // Every hop must be https, so a redirect to plain http fails with "https
                        // only".
                        if (!u.startsWith("https://")) {
                            throw new IllegalArgumentException("https only");
                        }
                        // Headers are rebuilt from the options on every hop, so custom headers
                        // also go to redirect targets.
                        Map<String, String> headers = new LinkedHashMap<>();
                        Iterator<String> keys = opts.keys();
                        while (keys.hasNext()) {
                            String k = keys.next();
                            if (!k.startsWith(":")) headers.put(k, opts.optString(k));
                        }
                        HttpResponse r = HttpClient.execute(
                                method, u, headers,
                                "POST".equals(method) && body != null
                                        ? body.getBytes(StandardCharsets.UTF_8) : null,
                                deadline, ua);
                        int code = r.status;
                        for (Object cookie : (ArrayList) r.cookies) sets.put((String) cookie);
                        String location = ((String) r.location).isEmpty() ? null : (String) r.location;
                        // Any non-3xx status, or a 3xx without Location, ends the loop with that
                        // response. Its body is decoded as UTF-8.
                        if (code < 300 || code >= 400 || location == null) {
                            result.put("status", code).put("url", u)
                                    .put("body", new String((byte[]) r.body, StandardCharsets.UTF_8))
                                    .put("cookies", sets);
                            out = result.toString();
                            break;
                        }
                        // Resolves a relative Location against the current url.
                        String next = new URL(new URL(u), location).toString();
                        if (manual) {
                            result.put("status", code).put("url", u).put("body", "")
                                    .put("location", next).put("cookies", sets);
                            out = result.toString();
                            break;
                        }
                        hop++;
                        u = next;
                        body = null;
                        method = "GET";
                    }
                } catch (Exception e) {
                    try {
                        // Failures report status 0 with the original url. The error text is "null"
                        // when the exception has no message.
                        result.put("status", 0).put("url", url).put("body", "")
                                .put("error", String.valueOf(e.getMessage()));
                    } catch (Exception ex) {}
                    out = result.toString();
                }
                // Both id and the JSON text are passed as quoted strings, so the page must parse
                // the second argument. This call runs on success and after any exception.
                invokeScript("brironexTvFetched", quotedId, quoteJs(out));
            });
        }

        /**
         * A server page named the Hindi stream of a title. Used right away when
         * that title is the probed or playing one, otherwise kept for later.
         */
        @JavascriptInterface public void frameStream(String key, String url, String lang, String referer) {
            mainHandler.post(() -> {
                // Only https Hindi streams with a key are considered. Each accepted url is added
                // to seenHindiUrls before the routing below.
                if (!"hindi".equals(lang) || key == null || url == null || !url.startsWith("https://")) return;
                seenHindiUrls.add(url);
                String host = "?";
                try {
                    host = new URL(url).getHost();
                } catch (Exception e) {}
                Log.i("BrironexTV", "server page named its Hindi stream "
                        + host + " for " + key);

                // A stream for the probed title starts only while playing with a current stream.
                // Otherwise it is dropped, not kept.
                if (key.equals(probedTitle)) {
                    if (playing && currentStream != null) {
                        selectedTitle = key;
                        armed = true;
                        loader.activate(key);
                        loader.start(url, headersFor(referer), true);
                    }
                    return;
                }
                if (key.equals(currentKey) && currentStream != null && playing) {
                    // Switches the playing title to the Hindi stream unless it is the same url or
                    // the original language is preferred.
                    if (!url.equals(currentStream.url) && preferredLanguage != LANG_ORIGINAL) useHindiStream(key, url, referer);
                    return;
                }

                // Any other case, including the current title while not playing, replaces the
                // single kept stream. armTitle clears it.
                pendingHindiStream = new String[]{key, url, referer};
            });
        }

        @JavascriptInterface public boolean hasVoice() {
            // Answered synchronously on the bridge thread.
            return SpeechRecognizer.isRecognitionAvailable(TvActivity.this);
        }

        @JavascriptInterface public boolean lowRam() {
            Context context = TvActivity.this;
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // A missing ActivityManager reads as not low-RAM.
            return activityManager != null && activityManager.isLowRamDevice();
        }

        /** An empty key stops a running probe. */
        @JavascriptInterface public void probe(String key) {
            // Posted, so probes are handled in order with the other bridge calls on the main
            // thread.
            mainHandler.post(() -> invokeProbe(key));
        }

        @JavascriptInterface public void sfx(String name) {
            mainHandler.post(() -> invokeSfx(name));
        }

        @JavascriptInterface public void voice() {
            // Posted because the permission check may open a system prompt, which needs the
            // activity on the main thread.
            mainHandler.post(() -> invokeVoice());
        }
    }
}
