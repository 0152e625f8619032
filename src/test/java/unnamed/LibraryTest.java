/*
 * Integration tests that run library pieces one at a time under the Robolectric runtime from
 * AppTest. Each test builds a piece, sets its fields directly, drives it, and then checks the
 * fields it leaves behind. The pieces covered are period-id and session-key equality, audio
 * timestamp poll states, loudness controller rebuilds, vsync tracking, renderer lifecycle on its
 * executor, chunk loading, executor hand-off, WebView script injection and hidden WebView
 * teardown. Chunk loading uses AppTest's local server: serve() gives the base URL, replies maps a
 * path to its answer, and asked records each request in arrival order.
 */
package unnamed;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import android.hardware.display.DisplayManager;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.LoudnessCodecController;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.util.Pair;
import android.view.Choreographer;
import android.webkit.WebView;
import app.brironex.tv.AppTest;

import java.lang.reflect.InvocationHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

/** The library parts beside the player and the web shell. */
public class LibraryTest extends AppTest {
    /**
     * Short alias for the sentinel that the tracker, vsync helper and ProviderException assertions
     * expect after a reset.
     */
    static final long UNSET = PlaybackSession.TIME_UNSET;

    @Test
    public void valueTypes() {
        // These two ids differ only in their last argument, so isSameIdentity still holds while
        // equals fails. The five-argument form counts as an ad, while the three-argument form at
        // the end of this test does not.
        MediaPeriodId a = new MediaPeriodId("p", 1, 2, 7, 3), b = new MediaPeriodId("p", 1, 2, 7, 4);
        assertTrue(a.isSameIdentity(b) && a.isAd());
        assertNotEquals(a, b);
        assertEquals(a, new MediaPeriodId("p", 1, 2, 7, 3));
        assertEquals(a.hashCode(), new MediaPeriodId("p", 1, 2, 7, 3).hashCode());
        // Each of these ids changes exactly one of the first four arguments, and any such change
        // breaks both identity and equality.
        for (MediaPeriodId o : new MediaPeriodId[] {new MediaPeriodId("q", 1, 2, 7, 3),
                new MediaPeriodId("p", 0, 2, 7, 3), new MediaPeriodId("p", 1, 0, 7, 3), new MediaPeriodId("p", 1, 2, 8, 3)}) {
            assertFalse(a.isSameIdentity(o) || a.equals(o));
        }
        // An unchanged uid gives back the same instance, while a new uid gives a distinct id equal
        // to one built with that uid.
        assertSame(a, a.withPeriodUid("p"));
        assertEquals(new MediaPeriodId("q", 1, 2, 7, 3), a.withPeriodUid("q"));
        assertFalse(new MediaPeriodId("p", 7, 3).isAd());
        // Equality and hash follow the key material's content: two separately built keys over "k1"
        // match, and a key over "k2" does not.
        SessionKey k = new SessionKey(new KeyMaterial("k1"));
        assertEquals(k, new SessionKey(new KeyMaterial("k1")));
        assertEquals(k.hashCode(), new SessionKey(new KeyMaterial("k1")).hashCode());
        assertNotEquals(k, new SessionKey(new KeyMaterial("k2")));
    }

    @Test
    public void audioTimestampStates() {
        // A 48 kHz stereo 16-bit track, so the tracker can take its sample rate from the track.
        AudioTrack track = new AudioTrack.Builder().setAudioFormat(new AudioFormat.Builder().setSampleRate(48000)
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT).setChannelMask(AudioFormat.CHANNEL_OUT_STEREO).build()).build();
        AudioTimestampTracker t = new AudioTimestampTracker(track, null);
        assertEquals(48000, t.sampleRate);
        // Expected poll interval in microseconds for states 0 to 4. States 0 and 1 poll every 10
        // ms, states 2 and 3 every 10 s, and state 4 every 0.5 s.
        int[] want = {10000, 10000, 10000000, 10000000, 500000};
        // The loop ends on state 0, and the positions are dirtied before each call. The checks
        // after the loop therefore show what state 0 resets: the frame position to 0, the
        // timestamp position to -1, and the nanos to UNSET.
        for (int s = 4; s >= 0; s--) {
            t.lastFramePosition = 9;
            t.lastTimestampNanos = 9;
            t.setState(s);
            assertEquals(want[s], t.pollIntervalUs);
        }
        assertEquals(0, t.lastFramePosition);
        assertEquals(-1, t.lastTimestampPosition);
        assertEquals(UNSET, t.lastTimestampNanos);
        // Only states 0 to 4 are accepted.
        assertThrows(IllegalStateException.class, () -> t.setState(5));
    }

    @Test
    public void loudnessControllerKeepsAcceptedCodecs() throws Exception {
        // An audio codec with no color formats and a video codec with one color format, each
        // registered and configured through the helper below.
        MediaCodec aac = codec(MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 2), null);
        MediaCodec avc = codec(MediaFormat.createVideoFormat("video/avc", 64, 64), new int[] {21});
        LoudnessCodecManager m = new LoudnessCodecManager();
        m.codecs.addAll(List.of(aac, avc));
        // The controller is rebuilt twice, with session ids 5 and then 6. After the second rebuild
        // only the audio codec is left in the set, and the first controller no longer answers for
        // it.
        m.recreateController(5);
        LoudnessCodecController old = m.controller;
        m.recreateController(6);
        assertEquals(Set.of(aac), m.codecs);
        // a closed controller, or one the codec left, no longer knows it
        assertThrows(IllegalArgumentException.class, () -> old.getLoudnessCodecParams(aac));
        // Removing the last codec empties the set, and the current controller then also rejects
        // it.
        m.removeCodec(aac);
        assertTrue(m.codecs.isEmpty());
        assertThrows(IllegalArgumentException.class, () -> m.controller.getLoudnessCodecParams(aac));
    }

    /**
     * Registers a shadow codec named after the format's MIME type, with the given color formats,
     * so createByCodecName finds it. It then configures the codec with no surface, no crypto and
     * flags 0.
     */
    static MediaCodec codec(MediaFormat f, int[] colors) throws Exception {
        String mime = f.getString(MediaFormat.KEY_MIME);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(mime).setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(f).setColorFormats(colors).build()).build());
        MediaCodec c = MediaCodec.createByCodecName(mime);
        c.configure(f, null, null, 0);
        return c;
    }

    @Test
    public void displaySync() {
        // Display 0 runs at 50 Hz, so each vsync lasts 1,000,000,000 / 50 = 20,000,000 ns.
        DisplayManager dm = RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class);
        Shadows.shadowOf(dm.getDisplay(0)).setRefreshRate(50f);
        DisplaySyncFrameReleaseHelper h = new DisplaySyncFrameReleaseHelper(Choreographer.getInstance(), dm);
        h.register();
        assertEquals(20000000L, h.vsyncDurationNs);
        // Idling the main looper lets Choreographer deliver frame callbacks, and the first one
        // stamps lastFrameTimeNs.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(100, MILLISECONDS);
        assertNotEquals(UNSET, h.lastFrameTimeNs);
        h.unregister();
        // After unregister, a full second of idling leaves both times at UNSET, so no later frame
        // callback sets them again.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(1, SECONDS);
        assertEquals(UNSET, h.lastFrameTimeNs);
        assertEquals(UNSET, h.vsyncDurationNs);
    }

    @Test
    public void messageRendererLifecycle() throws Exception {
        // One-element arrays so the lambdas below can count calls.
        int[] flushes = {0}, releases = {0};
        MessageRenderer r = new MessageRenderer(null, new RendererConfig(3));
        r.enable(new StreamFormat("text/vtt") {
            @Override
            public void flush() {
                flushes[0]++;
            }
        });
        // Swaps in a decoder that only counts its releases.
        r.decoder = () -> releases[0]++;
        r.pendingMessages.add("m");
        // Starting with one message pending: once the executor drains, the decoder has been
        // released once and the queue is empty.
        r.start();
        drain(r);
        assertEquals(1, releases[0]);
        assertTrue(r.pendingMessages.isEmpty());
        // Stopping with an empty queue leaves no error on the executor.
        r.stop();
        drain(r);
        assertNull(r.executor.error);
        // A string left pending on stop ends with a ClassCastException on the executor and raises
        // the reported error count to 2.
        r.pendingMessages.add("m");
        r.stop();
        drain(r);
        assertEquals(2, r.reportedErrorCount);
        assertTrue(r.executor.error instanceof ClassCastException);
        // A cleanup task with flag 0 does not flush the stream format.
        new QueueCleanupTask(r, (byte) 0).run();
        assertEquals(0, flushes[0]);
        r.pendingMessages.clear();
        // sdkInt starts at 0 here; release flushes the format once, shuts the executor service
        // down and sets sdkInt to 35.
        Platform.sdkInt = 0;
        r.release();
        assertTrue(r.executor.service.awaitTermination(5, SECONDS));
        assertEquals(1, flushes[0]);
        assertEquals(35, Platform.sdkInt);
        // A decoder whose release throws: disable wraps the failure in a ProviderException with
        // that cause and timeUs UNSET. It keeps the decoder field and still clears the pending
        // messages and the error count.
        TaskException boom = new TaskException("x");
        Releasable failing = () -> {
            throw boom;
        };
        r.decoder = failing;
        r.pendingMessages.add("m");
        ProviderException e = assertThrows(ProviderException.class, r::disable);
        assertSame(boom, e.getCause());
        assertEquals(UNSET, e.timeUs);
        assertSame(failing, r.decoder);
        assertTrue(r.pendingMessages.isEmpty() && r.reportedErrorCount == 0);
    }

    /**
     * Queues an empty task and waits up to 5 s for it, as a barrier behind the work the renderer
     * has already submitted.
     */
    static void drain(MessageRenderer r) throws Exception {
        r.executor.service.submit(() -> {}).get(5, SECONDS);
    }

    @Test
    public void progressiveChunkLoad() throws Exception {
        String url = serve() + "c.bin";
        byte[] body = "0123456789abcdef".getBytes();
        // A 16-byte body, answered at once.
        replies.put("/c.bin", new Reply(200, "application/octet-stream", body, 0));
        SampleBuffer other = new SampleBuffer(), q = new SampleBuffer();
        // Both queues start at offset 5; the load resets the other queue to 0 and marks its offset
        // as changed.
        other.offset = q.offset = 5;
        StreamFormat f = new StreamFormat("text/vtt");
        // Track 1 selects q, the second SampleOutputs entry, as the queue that receives the format
        // and the sample.
        ProgressiveChunkLoader c = chunk(url, 1, f);
        c.output = new SampleOutputs(other, q);
        c.load();
        assertTrue(c.isLoadCompleted() && other.offsetChanged);
        assertEquals(0, other.offset);
        assertSame(f, q.format);
        assertEquals(1, q.samples.size());
        // The sample time is the 1000 passed in by chunk(), and the whole body arrives as one
        // sample with flags 1.
        assertEquals(1000, q.samples.get(0).timeUs);
        assertEquals(1, q.samples.get(0).flags);
        assertArrayEquals(body, q.samples.get(0).data);
        // resumed after an interrupted load left 4 bytes in the queue
        SampleBuffer r = new SampleBuffer();
        r.pending.write(body, 0, 4);
        ProgressiveChunkLoader d = chunk(url, 0, f);
        d.output = new SampleOutputs(r);
        // With 4 bytes already loaded, the request asks only for the rest. The 4 bytes already in
        // the queue plus the rest still add up to the full body.
        d.bytesLoaded = 4;
        d.load();
        // Index 1, because the first load made request 0.
        assertEquals("bytes=4-", asked.get(1).getValue().getFirst("Range"));
        assertArrayEquals(body, r.samples.get(0).data);
    }

    /**
     * Builds a loader over url with the fixed times 1000 and 2000 that the assertions rely on.
     * track picks which SampleOutputs entry receives the sample, and f is passed for both format
     * arguments.
     */
    static ProgressiveChunkLoader chunk(String url, int track, StreamFormat f) {
        return new ProgressiveChunkLoader(new DefaultStreamSource(null, 5000, 5000, Map.of()),
                new ReadSpec(Uri.parse(url)), f, 0, null, 1000, 2000, 7, track, f);
    }

    @Test
    public void executorAndChannelConnect() throws Exception {
        // Naming the pool thread lets the task's thread name prove that the wrapper handed the
        // task to the delegate.
        ExecutorService pool = Executors.newSingleThreadExecutor(run -> new Thread(run, "delegate"));
        CompletableFuture<String> ran = new CompletableFuture<>();
        new ExecutorWrapper(pool, null).execute(() -> ran.complete(Thread.currentThread().getName()));
        assertEquals("delegate", ran.get(5, SECONDS));
        pool.shutdown();
        MediaPeriodId id = new MediaPeriodId("p");
        Attributes at = new Attributes(Map.of("k", "v"));
        List<Object> got = new ArrayList<>();
        // run() calls the callback at once with the pair's first element, the period id, the
        // attributes and token 9, in that order.
        new MirrorSpeedTask(new ChannelHost(), Pair.create(3, id), at, (ch, p, a, tok) -> got.addAll(List.of(ch, p, a, tok)), 9).run();
        assertEquals(List.of(3, id, at, 9), got);
    }

    @Test
    public void scriptInjectionThroughTheGlue() {
        WebView wv = new WebView(RuntimeEnvironment.getApplication());
        List<Object> got = new ArrayList<>();
        // The provider handler records the script and the rule array it is called with.
        InvocationHandler provider = (p, m, a) -> {
            got.addAll(List.of(a[0], List.of((String[]) a[1])));
            return null;
        };
        // createWebView yields the provider handler only for wv; any other method answers with the
        // feature list.
        InvocationHandler factory = (p, m, a) -> m.getName().equals("createWebView")
                ? (a[0] == wv ? provider : null) : new String[] {"DOCUMENT_START_SCRIPT:1"};
        WebViewProviderFactory glue = new WebViewFactoryAdapter(ProxyFactory.createProxy(WebViewProviderFactoryBoundaryInterface.class, factory));
        // The provider is static, so the finally block clears it and later tests do not see this
        // glue.
        FeatureFlags.provider = glue;
        try {
            assertArrayEquals(new String[] {"DOCUMENT_START_SCRIPT:1"}, glue.getSupportedFeatures());
            // Script "s" with rule "*" reaches the provider as ("s", ["*"]).
            ScriptInjector.inject(wv, "s", Set.of("*"));
            assertEquals(List.of("s", List.of("*")), got);
        } finally {
            FeatureFlags.provider = null;
        }
    }

    @Test
    public void hiddenHostTeardown() {
        launch(null);
        WebViewHolder h = tv.hiddenWebHost;
        WebView wv = new WebView(tv);
        h.webView = wv;
        h.container.addView(wv);
        boolean[] ran = {false};
        // A runnable that must not run: the assertion below shows destroyWebView drops callbacks
        // already posted to mainHandler.
        h.mainHandler.post(() -> ran[0] = true);
        h.destroyWebView();
        // A second call, made when webView is already null, must pass without error.
        h.destroyWebView();
        // Gives any surviving posted task 50 ms to run before the checks.
        pump(50);
        assertFalse(ran[0]);
        assertNull(wv.getParent());
        assertNull(h.webView);
        assertTrue(Shadows.shadowOf(wv).wasDestroyCalled());
    }
}
