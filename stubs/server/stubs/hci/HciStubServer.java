// Stand-in for the journey planner server that can't be had: a small HTTP server speaking the app's HCI JSON protocol.
package stubs.hci;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

/**
 * The journey planner server the app talks to, answering from a small timetable. The app POSTs
 * to URL_HCI_SERVER + URL_HCI_DOCUMENT a body of URL parameters (hciMethod, hciVersion,
 * hciClientType, hciClientVersion, aid, requestId, and checksum or mic/mac when signing is on)
 * followed by the request JSON (an HCIRequest: ver, lang, auth, client, svcReqL of frames with
 * meth, cfg, id, req). The answer is an HCIResult: ver, lang, id, err, cInfo and svcResL, one frame
 * per request frame with meth, id, err (and errTxtOut) and res. Any path is served.
 */
public final class HciStubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final Answers answers;

    private HciStubServer(HttpServer server, ExecutorService executor, Answers answers) {
        this.server = server;
        this.executor = executor;
        this.answers = answers;
    }

    /** Starts on 127.0.0.1 at the port (0 = a free one) with the default timetable and the system clock. */
    public static HciStubServer start(int port) throws IOException {
        return start(port, Timetable.loadDefault(), LocalDateTime::now);
    }

    /** Starts with the given timetable and clock ("now" for requests without date or time). */
    public static HciStubServer start(int port, Timetable timetable, Supplier<LocalDateTime> clock) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
            Thread th = new Thread(r, "hci-stub");
            th.setDaemon(true);
            return th;
        });
        HciStubServer stub = new HciStubServer(server, executor, new Answers(timetable, clock));
        server.createContext("/", stub::handle);
        server.setExecutor(executor);
        server.start();
        return stub;
    }

    /** The server's base URL, http://127.0.0.1:PORT, the value for URL_HCI_SERVER. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Raises a realtime event for the subscription; the push data for the device (see Answers#alert). */
    public java.util.Map<String, String> alert(int subscrId, String title, String message) {
        return answers.alert(subscrId, title, message);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String query = ex.getRequestURI().getRawQuery();
            String text = new String(body, StandardCharsets.UTF_8);
            if (text.indexOf('{') < 0 && query != null) {
                // a GET (or an empty body) carries everything in the query
                text = URLDecoder.decode(query, "UTF-8");
            }
            int json = text.indexOf('{');
            Map<String, String> params = params(query);
            params.putAll(params(json < 0 ? text : text.substring(0, json)));
            JsonObject result = json < 0 ? coreError("PARSE", null) : answer(text.substring(json), params);
            send(ex, 200, GSON.toJson(result));
        } catch (RuntimeException e) {
            send(ex, 500, GSON.toJson(coreError("SERVER", null)));
        } finally {
            ex.close();
        }
    }

    /** The answer to one request JSON. */
    JsonObject answer(String requestJson, Map<String, String> params) {
        JsonObject request;
        try {
            JsonElement e = JsonParser.parseString(requestJson);
            if (!e.isJsonObject()) {
                return coreError("PARSE", null);
            }
            request = e.getAsJsonObject();
        } catch (RuntimeException e) {
            return coreError("PARSE", null);
        }
        JsonArray frames = Hci.arr(request, "svcReqL");
        if (frames == null) {
            return coreError("PARSE", request);
        }
        JsonArray svcResL = new JsonArray();
        for (JsonElement fe : frames) {
            JsonObject frame = fe.isJsonObject() ? fe.getAsJsonObject() : new JsonObject();
            String meth = Hci.str(frame, "meth");
            if (meth == null) {
                meth = params.get("hciMethod");
            }
            JsonObject out = new JsonObject();
            if (meth != null) {
                out.addProperty("meth", meth);
            }
            if (frame.has("id")) {
                out.add("id", frame.get("id"));
            }
            try {
                if (meth == null) {
                    throw new Answers.Failure("REQ_FORMAT", "frame without meth");
                }
                JsonElement req = frame.get("req");
                if (req != null && !req.isJsonObject() && !req.isJsonNull()) {
                    throw new Answers.Failure("REQ_FORMAT", "req is no object");
                }
                JsonObject res = answers.answer(meth, req != null && req.isJsonObject() ? req.getAsJsonObject() : null);
                out.addProperty("err", "OK");
                out.add("res", res);
            } catch (Answers.Failure f) {
                out.addProperty("err", f.error);
                out.addProperty("errTxtOut", f.getMessage());
            } catch (RuntimeException e) {
                out.addProperty("err", "SERVER_INTERNAL");
                out.addProperty("errTxtOut", String.valueOf(e));
            }
            svcResL.add(out);
        }
        JsonObject result = envelope(request);
        result.addProperty("err", "OK");
        result.add("svcResL", svcResL);
        return result;
    }

    private static JsonObject envelope(JsonObject request) {
        JsonObject result = new JsonObject();
        if (request != null) {
            for (String k : new String[] {"ver", "lang", "id"}) {
                if (request.has(k)) {
                    result.add(k, request.get(k));
                }
            }
        }
        JsonObject cInfo = new JsonObject();
        cInfo.addProperty("code", "OK");
        result.add("cInfo", cInfo);
        return result;
    }

    /** A whole-request error: the core error and no frames. */
    private static JsonObject coreError(String error, JsonObject request) {
        JsonObject result = envelope(request);
        result.addProperty("err", error);
        result.add("svcResL", new JsonArray());
        return result;
    }

    private static Map<String, String> params(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        if (text == null) {
            return m;
        }
        for (String part : text.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8");
                m.put(k, v);
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                // not a parameter
            }
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Starts the server at the port given (default 0, a free one), prints its URL and runs until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        HciStubServer stub = start(port);
        System.out.println(stub.url());
        System.out.flush();
        Thread.currentThread().join();
    }
}
