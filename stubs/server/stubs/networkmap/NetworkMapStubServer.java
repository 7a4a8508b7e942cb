// Stand-in for the network map server that can't be had: serves the network map list and each map's tile archive, drawn at run time from networkmaps.json.
package stubs.networkmap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.StubHttp;

/**
 * The network map server (NETWORKMAP_SERVER_URL = BASE/networkmaps).
 * <ul>
 * <li>GET /networkmaps: the list the app's network map manager reads, {"plans": [{id, name,
 * title, author, validSince, group, keys, zip, size, hash}], "groups": [{id, name, title}]}, with
 * a Last-Modified header (the server's start);</li>
 * <li>GET /networkmaps/files/NAME.zip: the plan's tile archive, PNG tiles "z/x/y.png" covering its
 * bbox at its zooms, plus the two preview tiles the app takes from an archive (7/73/55.png,
 * 6/36/27.png); size and hash in the list are those of this archive;</li>
 * <li>GET /networkmaps/files/NAME.png: the plan's preview tile alone.</li>
 * </ul>
 * The tiles are plain placeholders: the plan's colour with a frame and a grid.
 */
public final class NetworkMapStubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int TILE = 256;

    private final HttpServer server;
    private final JsonObject data;
    private final ZonedDateTime lastModified = ZonedDateTime.now(ZoneOffset.UTC).withNano(0);
    /** name -> tile archive, drawn on first use. */
    private final Map<String, byte[]> archives = new LinkedHashMap<>();

    private NetworkMapStubServer(int port, JsonObject data) throws IOException {
        this.data = data;
        this.server = StubHttp.serve(port, "networkmap-stub", this::handle);
    }

    /** Starts on 127.0.0.1 at the port (0 = a free one) with networkmaps.json. */
    public static NetworkMapStubServer start(int port) throws IOException {
        return start(port, StubHttp.loadData(NetworkMapStubServer.class, "networkmap", "networkmaps.json"));
    }

    public static NetworkMapStubServer start(int port, JsonObject data) throws IOException {
        return new NetworkMapStubServer(port, data);
    }

    /** http://127.0.0.1:PORT */
    public String url() {
        return StubHttp.base(server);
    }

    /** The value for NETWORKMAP_SERVER_URL. */
    public String listUrl() {
        return url() + "/networkmaps";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        StubHttp.stop(server);
    }

    private void handle(HttpExchange ex) throws IOException {
        StubHttp.body(ex);
        String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
        ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(lastModified));
        if ("/networkmaps".equals(path)) {
            StubHttp.send(ex, 200, "application/json", GSON.toJson(list()));
            return;
        }
        String prefix = "/networkmaps/files/";
        if (path.startsWith(prefix)) {
            String file = path.substring(prefix.length());
            int dot = file.lastIndexOf('.');
            JsonObject plan = dot > 0 ? plan(file.substring(0, dot)) : null;
            if (plan != null && file.endsWith(".zip")) {
                StubHttp.send(ex, 200, "application/zip", archive(plan));
                return;
            }
            if (plan != null && file.endsWith(".png")) {
                StubHttp.send(ex, 200, "image/png", tile(color(plan), 7, 73, 55));
                return;
            }
        }
        StubHttp.send(ex, 404, "text/plain", "no such map: " + path);
    }

    /** The map list, each plan with the address, size and hash of its archive. */
    JsonObject list() {
        JsonObject out = new JsonObject();
        JsonArray plans = new JsonArray();
        for (JsonElement e : array("plans")) {
            JsonObject src = e.getAsJsonObject();
            JsonObject p = new JsonObject();
            for (String key : new String[] {"id", "name", "title", "author", "validSince", "group", "keys"}) {
                if (src.has(key)) {
                    p.add(key, src.get(key));
                }
            }
            byte[] zip = archive(src);
            p.addProperty("zip", listUrl() + "/files/" + StubHttp.str(src, "name", "") + ".zip");
            p.addProperty("size", zip.length);
            p.addProperty("hash", sha1(zip));
            plans.add(p);
        }
        out.add("plans", plans);
        out.add("groups", array("groups").deepCopy());
        return out;
    }

    private JsonArray array(String key) {
        JsonArray a = data.getAsJsonArray(key);
        return a != null ? a : new JsonArray();
    }

    private JsonObject plan(String name) {
        for (JsonElement e : array("plans")) {
            if (e.isJsonObject() && name.equals(StubHttp.str(e.getAsJsonObject(), "name", null))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The plan's tile archive: the tiles of its bbox at each of its zooms and the two preview tiles. */
    private synchronized byte[] archive(JsonObject plan) {
        String name = StubHttp.str(plan, "name", "");
        byte[] zip = archives.get(name);
        if (zip != null) {
            return zip;
        }
        int rgb = color(plan);
        JsonArray bbox = plan.getAsJsonArray("bbox");
        JsonArray zooms = plan.getAsJsonArray("zooms");
        // entries dated the plan's validSince, so that the same plan gives the same archive and hash
        long time = LocalDate.parse(StubHttp.str(plan, "validSince", "1980-01-01")).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.setLevel(Deflater.BEST_COMPRESSION);
            if (bbox != null && bbox.size() == 4 && zooms != null && zooms.size() == 2) {
                double south = bbox.get(0).getAsDouble(), west = bbox.get(1).getAsDouble();
                double north = bbox.get(2).getAsDouble(), east = bbox.get(3).getAsDouble();
                for (int z = zooms.get(0).getAsInt(); z <= zooms.get(1).getAsInt(); z++) {
                    for (int x = tileX(west, z); x <= tileX(east, z); x++) {
                        for (int y = tileY(north, z); y <= tileY(south, z); y++) {
                            put(out, z + "/" + x + "/" + y + ".png", tile(rgb, z, x, y), time);
                        }
                    }
                }
            }
            put(out, "7/73/55.png", tile(rgb, 7, 73, 55), time);
            put(out, "6/36/27.png", tile(rgb, 6, 36, 27), time);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        zip = bytes.toByteArray();
        archives.put(name, zip);
        return zip;
    }

    private static void put(ZipOutputStream out, String name, byte[] content, long time) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(time);
        out.putNextEntry(entry);
        out.write(content);
        out.closeEntry();
    }

    static int tileX(double lon, int z) {
        return (int) Math.floor((lon + 180) / 360 * (1 << z));
    }

    static int tileY(double lat, int z) {
        double r = Math.toRadians(lat);
        return (int) Math.floor((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * (1 << z));
    }

    private static int color(JsonObject plan) {
        try {
            return Integer.parseInt(StubHttp.str(plan, "color", "808080"), 16) & 0xFFFFFF;
        } catch (NumberFormatException e) {
            return 0x808080;
        }
    }

    /**
     * A plain 256x256 PNG tile: a light wash of the colour, a grid whose spacing follows the zoom
     * (finer further in), and a frame in the colour; the tile's x and y shift the grid so that
     * neighbouring tiles join.
     */
    static byte[] tile(int rgb, int z, int x, int y) {
        int r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, b = rgb & 0xFF;
        int spacing = Math.max(16, 128 >> Math.max(0, z - 8));
        byte[] raw = new byte[TILE * (1 + TILE * 3)];
        int i = 0;
        for (int py = 0; py < TILE; py++) {
            raw[i++] = 0; // filter: none
            for (int px = 0; px < TILE; px++) {
                boolean frame = px < 2 || py < 2 || px >= TILE - 2 || py >= TILE - 2;
                boolean grid = (x * TILE + px) % spacing == 0 || (y * TILE + py) % spacing == 0;
                int mix = frame ? 0 : grid ? 2 : 6;
                raw[i++] = (byte) (r + (255 - r) * mix / 7);
                raw[i++] = (byte) (g + (255 - g) * mix / 7);
                raw[i++] = (byte) (b + (255 - b) * mix / 7);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(TILE).putInt(TILE).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(png, "IHDR", ihdr.array());
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(ByteBuffer.allocate(4).putInt(content.length).array());
        out.writeBytes(name);
        out.writeBytes(content);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(content);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static String sha1(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the server at the port given (default 0, a free one), prints its URL and runs until killed. */
    public static void main(String[] args) throws Exception {
        NetworkMapStubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(stub.listUrl());
        Thread.currentThread().join();
    }
}
