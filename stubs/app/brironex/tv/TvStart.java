/*
 * The start (not part of the app): launches TvActivity under Robolectric, the app's host here,
 * keeps the main looper running, and prints the app's log lines and each script that the app
 * evaluates in its pages ("page>" for the main WebView, "hidden>" for the hidden host page).
 * Robolectric's WebView runs no page and fetches nothing, so this driver does the page's and the
 * WebView's part from standard input, one action a line, as the README's Start section lists them.
 * Arguments: an optional "--force4k" and an optional stream URL, handed to the app as the debug
 * "force4k" and "testUrl" extras. A system property site.KEY=PREFIX points the proxied pages of
 * site KEY at PREFIX (e.g. a server on this machine).
 */
package app.brironex.tv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.brironex.WebPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = TvStart.ScriptPrinter.class)
public class TvStart {

    /** Prints each script that the app evaluates in a page, when it is evaluated. */
    @Implements(WebView.class)
    public static class ScriptPrinter extends ShadowWebView {
        @RealObject WebView view;

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Besides the shadow's own record of the last script and callback, which the answer
            // action reads back, each script is printed. No page runs it, unlike on a device
            // WebView, so any result comes only from an answer line.
            super.evaluateJavascript(script, callback);
            if (running != null) running.printScript(view, script);
        }
    }

    public static void main(String[] args) {
        for (String arg : args) System.setProperty(arg.equals("--force4k") ? "tvstart.force4k" : "tvstart.url", arg);
        Result result = JUnitCore.runClasses(TvStart.class);
        for (Failure failure : result.getFailures()) failure.getException().printStackTrace();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The start that prints the scripts. */
    public static TvStart running;
    public ActivityController<TvActivity> controller;
    public TvActivity tv;
    /** Each script evaluated in a page, with its prefix, in order. */
    public final List<String> scripts = new ArrayList<>();

    public TvStart() {
        running = this;
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("site.")) WebPlayerActivity.siteSlugs.put(name.substring(5), System.getProperty(name));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TvActivity.class);
        String url = System.getProperty("tvstart.url", "");
        if (!url.isEmpty()) intent.putExtra("testUrl", url);
        if (System.getProperty("tvstart.force4k") != null) intent.putExtra("force4k", true);
        // A TV has no touch screen: its window is not in touch mode, so views take key focus.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        controller = Robolectric.buildActivity(TvActivity.class, intent).setup();
        tv = controller.get();
        System.out.println("started " + tv.getClass().getSimpleName() + (url.isEmpty() ? "" : " with testUrl " + url));

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {
            }
            lines.add("quit");
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        while (true) {
            String line = lines.poll(20, TimeUnit.MILLISECONDS);
            if (line == null) {
                pump(20);
                continue;
            }
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("quit")) break;
            try {
                act(line);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            pump(0);
        }
        controller.pause().stop().destroy();
        pump(0);
        System.out.println("quit");
    }

    public void act(String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        String rest = words.length > 2 ? words[2] : null;
        switch (words[0]) {
            case "call": call(words[1], new JSONArray(rest == null ? "[]" : rest)); break;
            case "navigate": navigate(words[1], words[2]); break;
            case "load": {
                String[] parts = rest.split("\\s+", 2);
                load(words[1], parts[0], new JSONObject(parts.length > 1 ? parts[1] : "{}"));
                break;
            }
            case "answer": {
                boolean hidden = words[1].equals("hidden") && words.length > 2;
                WebView view = hidden ? tv.hiddenWebHost.webView : tv.webView;
                ValueCallback<String> callback = view == null ? null
                        : shadowOf(view).getLastEvaluatedJavascriptCallback();
                if (callback == null) System.out.println("! nothing asked");
                else callback.onReceiveValue(hidden ? rest : line.substring(7).trim());
                break;
            }
            case "key": key(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0); break;
            case "background": {
                controller.pause().stop();
                pump(0);
                controller.restart().resume();
                break;
            }
            case "wait": pump(Long.parseLong(words[1])); break;
            default: System.out.println("! unknown action " + words[0]);
        }
    }

    /** Calls a method of window.BrironexTV on a bridge thread, as the WebView does. */
    public void call(String name, JSONArray args) throws Exception {
        Object bridge = shadowOf(tv.webView).getJavascriptInterface("BrironexTV");
        for (Method method : bridge.getClass().getMethods()) {
            if (!method.getName().equals(name) || !method.isAnnotationPresent(JavascriptInterface.class)) continue;
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                Object value = args.isNull(i) ? null : args.opt(i);
                if (types[i] == int.class) values[i] = value == null ? 0 : ((Number) value).intValue();
                else if (types[i] == boolean.class) values[i] = Boolean.TRUE.equals(value);
                else values[i] = value == null ? null : String.valueOf(value);
            }
            method.setAccessible(true);
            Object[] result = new Object[1];
            Exception[] failure = new Exception[1];
            Thread thread = new Thread(() -> {
                try {
                    result[0] = method.invoke(bridge, values);
                } catch (Exception e) {
                    failure[0] = e;
                }
            }, "JavaBridge");
            thread.start();
            thread.join();
            if (failure[0] != null) throw failure[0];
            if (method.getReturnType() != void.class) System.out.println("= " + result[0]);
            return;
        }
        System.out.println("! BrironexTV has no method " + name);
    }

    public WebView view(String target) {
        return target.equals("hidden") ? tv.hiddenWebHost.webView : tv.webView;
    }

    public void navigate(String target, String url) {
        WebView view = view(target);
        if (view == null) {
            System.out.println("! no hidden page");
            return;
        }
        // A device WebView asks shouldOverrideUrlLoading only about navigations it is about to
        // make. Here any URL is handed straight in, and for the hidden page the request says it is
        // not for the main frame.
        boolean stopped = view.getWebViewClient().shouldOverrideUrlLoading(view,
                request(url, target.equals("main"), new HashMap<>()));
        System.out.println(stopped ? "navigation stopped" : "navigation loads");
    }

    public void load(String target, String url, JSONObject headerJson) throws Exception {
        WebView view = view(target);
        if (view == null) {
            System.out.println("! no hidden page");
            return;
        }
        Map<String, String> headers = new HashMap<>();
        for (Iterator<String> keys = headerJson.keys(); keys.hasNext(); ) {
            String k = keys.next();
            headers.put(k, headerJson.getString(k));
        }
        WebResourceRequest request = request(url, target.equals("main"), headers);
        // On a device the WebView asks its client, and fetches, on a thread of its own.
        int[] status = new int[1];
        Thread thread = new Thread(() -> status[0] = fetch(view, request), "WebView");
        thread.start();
        while (thread.isAlive()) pump(10);
        // A device WebView passes the real response's type, reason and headers to
        // onReceivedHttpError. Here only the status is real: the type is fixed at text/html, the
        // reason at Error, and there are no headers.
        if (status[0] >= 400) {
            view.getWebViewClient().onReceivedHttpError(view, request,
                    new WebResourceResponse("text/html", "utf-8", status[0], "Error", null, null));
        }
    }

    /** Asks the client for the request, or fetches it as the WebView would; prints and gives the status. */
    public static int fetch(WebView view, WebResourceRequest request) {
        try {
            WebResourceResponse response = view.getWebViewClient().shouldInterceptRequest(view, request);
            if (response == null) {
                // The WebView loads it itself.
                HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl().toString()).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                for (Map.Entry<String, String> h : request.getRequestHeaders().entrySet()) connection.setRequestProperty(h.getKey(), h.getValue());
                // Where a device WebView would load and render the page, this only opens the
                // connection, reads the status code and disconnects; the body is never read.
                int status = connection.getResponseCode();
                System.out.println("the WebView loads it itself: " + status);
                connection.disconnect();
                return status;
            }
            int status = response.getStatusCode() == 0 ? 200 : response.getStatusCode();
            byte[] head = new byte[300];
            int read = 0;
            InputStream data = response.getData();
            if (data != null) {
                for (int r; read < head.length && (r = data.read(head, read, head.length - read)) > 0; ) read += r;
            }
            System.out.println("answer " + status + " " + response.getMimeType() + ": "
                    + new String(head, 0, read, StandardCharsets.UTF_8));
            return status;
        } catch (Exception e) {
            System.out.println("! " + e);
            return 0;
        }
    }

    public static WebResourceRequest request(String url, boolean mainFrame, Map<String, String> headers) {
        // The request is fixed where a device's is not: always GET, never a redirect and never a
        // user gesture. Its headers are the map passed in.
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return headers; }
        };
    }

    public void key(String name, int repeats) {
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        long down = SystemClock.uptimeMillis();
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        for (int i = 0; i <= repeats; i++) {
            boolean handled = tv.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, code, i));
            View focused = tv.getWindow().getDecorView().findFocus();
            // On a device the view root moves focus itself when a direction key goes unhandled.
            // Here the driver searches and requests focus by hand, once per repeat.
            View next = handled || direction == 0 || focused == null ? null : focused.focusSearch(direction);
            if (next != null) next.requestFocus(direction);
            pump(0);
        }
        // A single up event ends the press with repeat count 0 and the same down time as every
        // down event, whose repeat counts ran from 0 to repeats.
        tv.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
    }

    /** Runs the main looper for ms milliseconds, its clock kept with real time, printing new scripts. */
    public void pump(long ms) {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long realStart = System.nanoTime();
        long fakeStart = SystemClock.uptimeMillis();
        while (true) {
            // Unlike a device clock, the paused looper's clock stands still unless advanced. Each
            // pass runs the tasks due by target and then moves the clock to it. For example,
            // pump(20) after 12 real ms runs the tasks due within 12 ms of fakeStart.
            long elapsed = Math.min(ms, (System.nanoTime() - realStart) / 1_000_000);
            long target = fakeStart + elapsed;
            while (true) {
                long next = looper.getNextScheduledTaskTime().toMillis();
                if (looper.isIdle() && (next == 0 || next > target)) break;
                looper.runOneTask();
            }
            if (SystemClock.uptimeMillis() < target) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(target - SystemClock.uptimeMillis()));
            }
            if (elapsed >= ms) return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void printScript(WebView view, String script) {
        String prefix = tv != null && tv.hiddenWebHost != null && view == tv.hiddenWebHost.webView ? "hidden> " : "page> ";
        scripts.add(prefix + script);
        System.out.println(prefix + script);
    }
}
