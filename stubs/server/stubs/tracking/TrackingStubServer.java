// Stand-in for the usage tracking server that can't be had: accepts the app's http tracker requests and logs each, classified by tracking.json.
package stubs.tracking;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URI;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import stubs.StubHttp;

/**
 * The tracking server of the app's http tracker, which GETs its configured URL (here
 * BASE/track/&lt;WBVERSION&gt;/, from haf_http_tracker_urls) with the entry name appended and
 * ignores the answer. Each request under basePath is logged as an {@link Entry} (time, app
 * version, entry name, query, category by the longest prefix in tracking.json) and answered with a
 * 1x1 transparent GIF; requests elsewhere answer 404 and are not logged.
 */
public final class TrackingStubServer {

    private static final Logger LOG = Logger.getLogger(TrackingStubServer.class.getName());

    /** A logged tracking request. */
    public static final class Entry {
        public final Instant time;
        public final String version;
        public final String name;
        public final String query;
        public final String category;

        Entry(Instant time, String version, String name, String query, String category) {
            this.time = time;
            this.version = version;
            this.name = name;
            this.query = query;
            this.category = category;
        }

        @Override
        public String toString() {
            return time + " " + version + " " + name + (query != null ? "?" + query : "") + " [" + category + "]";
        }
    }

    private final HttpServer server;
    private final JsonObject data;
    private final List<Entry> entries = new ArrayList<>();

    private TrackingStubServer(int port, JsonObject data) throws IOException {
        this.data = data;
        this.server = StubHttp.serve(port, "tracking-stub", this::handle);
    }

    /** Starts on 127.0.0.1 at the port (0 = a free one) with tracking.json. */
    public static TrackingStubServer start(int port) throws IOException {
        return start(port, StubHttp.loadData(TrackingStubServer.class, "tracking", "tracking.json"));
    }

    public static TrackingStubServer start(int port, JsonObject data) throws IOException {
        return new TrackingStubServer(port, data);
    }

    /** http://127.0.0.1:PORT */
    public String url() {
        return StubHttp.base(server);
    }

    /** The value for haf_http_tracker_urls (the app puts in its version for the placeholder). */
    public String trackerUrl() {
        return url() + basePath() + "<WBVERSION>/";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        StubHttp.stop(server);
    }

    /** The entries logged so far, oldest first. */
    public synchronized List<Entry> entries() {
        return new ArrayList<>(entries);
    }

    /** How many requests with this entry name were logged. */
    public synchronized int count(String name) {
        int n = 0;
        for (Entry e : entries) {
            if (e.name.equals(name)) {
                n++;
            }
        }
        return n;
    }

    private String basePath() {
        String base = StubHttp.str(data, "basePath", "/track/");
        return base.endsWith("/") ? base : base + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        StubHttp.body(ex);
        URI uri = ex.getRequestURI();
        String path = uri.getPath();
        String rest = path.startsWith(basePath()) ? path.substring(basePath().length()) : null;
        if (rest == null || rest.isEmpty()) {
            StubHttp.send(ex, 404, "text/plain", "not a tracking address: " + path);
            return;
        }
        int slash = rest.indexOf('/');
        String version = slash >= 0 ? rest.substring(0, slash) : "";
        String name = slash >= 0 ? rest.substring(slash + 1) : rest;
        Entry entry = new Entry(Instant.now(), version, name, uri.getRawQuery(), category(name));
        synchronized (this) {
            entries.add(entry);
        }
        LOG.info("tracking: " + entry);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        StubHttp.send(ex, 200, "image/gif", pixel());
    }

    /** The category of the longest listed prefix of the name, "other" without one. */
    String category(String name) {
        String best = null;
        String category = "other";
        JsonObject categories = data.getAsJsonObject("categories");
        if (categories != null) {
            for (Map.Entry<String, JsonElement> c : categories.entrySet()) {
                if (name.startsWith(c.getKey()) && (best == null || c.getKey().length() > best.length())) {
                    best = c.getKey();
                    category = c.getValue().getAsString();
                }
            }
        }
        return category;
    }

    /** A 1x1 transparent GIF, the classic web bug answer. */
    private static byte[] pixel() {
        int[] gif = {
            'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0x80, 0, 0, 0, 0, 0, 0xFF, 0xFF, 0xFF,
            0x21, 0xF9, 4, 1, 0, 0, 0, 0,
            0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0,
            2, 2, 0x44, 1, 0, 0x3B};
        byte[] bytes = new byte[gif.length];
        for (int i = 0; i < gif.length; i++) {
            bytes[i] = (byte) gif[i];
        }
        return bytes;
    }

    /** Starts the server at the port given (default 0, a free one), prints its URL and runs until killed. */
    public static void main(String[] args) throws Exception {
        TrackingStubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(stub.trackerUrl());
        Thread.currentThread().join();
    }
}
