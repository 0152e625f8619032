package app.brironex.tv;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Base of the app's tests: the app as the start runs it, and a web server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** A canned reply of the test server: status, content type, body, delay before the body. */
    public record Reply(int status, String type, byte[] body, long delayMs) {
        public static Reply of(int status, String type, String body) {
            return new Reply(status, type, body.getBytes(StandardCharsets.UTF_8), 0);
        }
    }

    public final Map<String, Reply> replies = new ConcurrentHashMap<>();
    /** Paths asked for, in order, each with its request headers. */
    public final List<Map.Entry<String, com.sun.net.httpserver.Headers>> asked = new CopyOnWriteArrayList<>();
    public HttpServer server;
    public ActivityController<TvActivity> controller;
    public TvActivity tv;
    public TvStart start;

    /** Serves replies under http://127.0.0.1:port/; unknown paths answer 404. */
    public String serve() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            asked.add(Map.entry(path, exchange.getRequestHeaders()));
            Reply reply = replies.getOrDefault(path, Reply.of(404, "text/plain", "Not found"));
            try {
                Thread.sleep(reply.delayMs());
            } catch (InterruptedException ignored) {
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type());
            exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body());
            } catch (IOException ignored) {
            }
        });
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Starts TvActivity as the start does, optionally with the debug testUrl. */
    public TvActivity launch(String testUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TvActivity.class);
        if (testUrl != null) intent.putExtra("testUrl", testUrl);
        start = new TvStart();
        controller = Robolectric.buildActivity(TvActivity.class, intent).setup();
        tv = controller.get();
        start.tv = tv;
        start.pump(0);
        return tv;
    }

    /** Lets ms pass on the main looper; returns the scripts evaluated in the pages meanwhile. */
    public List<String> pump(long ms) {
        int from = start.scripts.size();
        start.pump(ms);
        return start.scripts.subList(from, start.scripts.size());
    }

    /** Pumps until c holds (at most 15 s), then asserts it. */
    public void until(BooleanSupplier c) {
        for (int i = 0; i < 750 && !c.getAsBoolean(); i++) pump(20);
        assertTrue(c.getAsBoolean());
    }

    /** Whether a script containing s was evaluated in a page. */
    public boolean saw(String s) {
        return start.scripts.stream().anyMatch(x -> x.contains(s));
    }

    /** Calls window.BrironexTV.name(args), as the page does. */
    public void call(String name, Object... args) throws Exception {
        start.call(name, new JSONArray(args));
        pump(0);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        if (server != null) server.stop(0);
    }
}
