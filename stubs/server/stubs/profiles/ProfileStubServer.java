// Stand-in for the cloud profile server that can't be had: keeps the request profiles the app PUTs and gives them back on GET, within the limits of profiles.json.
package stubs.profiles;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import stubs.StubHttp;

/**
 * The profile server (CLOUD_PROFILES_URL = BASE/profiles), as the app's cloud profile store uses
 * it: GET gives and PUT takes {"profiles": [{"name": ..., "request": serialized request or null}],
 * "current": name or null}. GET answers 404 while nothing has been stored. A PUT is checked before
 * it replaces what is stored (400 with {"error": ...} otherwise): profiles an array of at most
 * maxProfiles objects, each with a name (a string of at most maxNameLength characters, no name
 * twice, or none) and a request (a string of at most maxRequestLength characters, or null),
 * current a string or null. It answers 204.
 */
public final class ProfileStubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final HttpServer server;
    private final JsonObject limits;
    private JsonObject stored;

    private ProfileStubServer(int port, JsonObject limits) throws IOException {
        this.limits = limits;
        this.server = StubHttp.serve(port, "profiles-stub", this::handle);
    }

    /** Starts on 127.0.0.1 at the port (0 = a free one) with the limits of profiles.json. */
    public static ProfileStubServer start(int port) throws IOException {
        return start(port, StubHttp.loadData(ProfileStubServer.class, "profiles", "profiles.json"));
    }

    public static ProfileStubServer start(int port, JsonObject limits) throws IOException {
        return new ProfileStubServer(port, limits);
    }

    /** http://127.0.0.1:PORT */
    public String url() {
        return StubHttp.base(server);
    }

    /** The value for CLOUD_PROFILES_URL. */
    public String profilesUrl() {
        return url() + "/profiles";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        StubHttp.stop(server);
    }

    /** A copy of what is stored, null while nothing is. */
    public synchronized JsonObject stored() {
        return stored != null ? stored.deepCopy() : null;
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = StubHttp.body(ex);
        if (!"/profiles".equals(ex.getRequestURI().getPath().replaceAll("/+$", ""))) {
            StubHttp.send(ex, 404, "application/json", error("unknown address"));
            return;
        }
        switch (ex.getRequestMethod()) {
            case "GET": {
                JsonObject current = stored();
                if (current == null) {
                    StubHttp.send(ex, 404, "application/json", error("no profiles stored"));
                } else {
                    StubHttp.send(ex, 200, "application/json", GSON.toJson(current));
                }
                break;
            }
            case "PUT": {
                JsonObject document;
                try {
                    JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                    document = e.isJsonObject() ? e.getAsJsonObject() : null;
                } catch (RuntimeException e) {
                    document = null;
                }
                String problem = document == null ? "body is no JSON object" : check(document);
                if (problem != null) {
                    StubHttp.send(ex, 400, "application/json", error(problem));
                    return;
                }
                JsonObject keep = new JsonObject();
                keep.add("profiles", document.getAsJsonArray("profiles").deepCopy());
                JsonElement current = document.get("current");
                keep.add("current", current != null ? current.deepCopy() : com.google.gson.JsonNull.INSTANCE);
                synchronized (this) {
                    stored = keep;
                }
                StubHttp.send(ex, 204, null, new byte[0]);
                break;
            }
            default:
                ex.getResponseHeaders().set("Allow", "GET, PUT");
                StubHttp.send(ex, 405, "application/json", error("only GET and PUT"));
        }
    }

    /** What is wrong with the document, null when nothing is. */
    String check(JsonObject document) {
        JsonElement list = document.get("profiles");
        if (list == null || !list.isJsonArray()) {
            return "profiles is no array";
        }
        JsonArray profiles = list.getAsJsonArray();
        if (profiles.size() > StubHttp.integer(limits, "maxProfiles", 20)) {
            return "more than " + StubHttp.integer(limits, "maxProfiles", 20) + " profiles";
        }
        Set<String> names = new HashSet<>();
        for (JsonElement e : profiles) {
            if (!e.isJsonObject()) {
                return "a profile is no object";
            }
            JsonObject profile = e.getAsJsonObject();
            JsonElement name = profile.get("name");
            String text = null;
            if (name != null && !name.isJsonNull()) {
                if (!name.isJsonPrimitive() || !name.getAsJsonPrimitive().isString()) {
                    return "a name is no string";
                }
                text = name.getAsString();
                if (text.length() > StubHttp.integer(limits, "maxNameLength", 60)) {
                    return "name too long: " + text;
                }
                if (!text.isEmpty() && !names.add(text)) {
                    return "name twice: " + text;
                }
            }
            JsonElement request = profile.get("request");
            if (request != null && !request.isJsonNull()) {
                if (!request.isJsonPrimitive() || !request.getAsJsonPrimitive().isString()) {
                    return "request of " + text + " is no string";
                }
                if (request.getAsString().length() > StubHttp.integer(limits, "maxRequestLength", 20000)) {
                    return "request of " + text + " too long";
                }
            }
        }
        JsonElement current = document.get("current");
        if (current != null && !current.isJsonNull()
                && (!current.isJsonPrimitive() || !current.getAsJsonPrimitive().isString())) {
            return "current is no name";
        }
        return null;
    }

    private static String error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return GSON.toJson(o);
    }

    /** Starts the server at the port given (default 0, a free one), prints its URL and runs until killed. */
    public static void main(String[] args) throws Exception {
        ProfileStubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(stub.profilesUrl());
        Thread.currentThread().join();
    }
}
