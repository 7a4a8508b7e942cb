// Stand-in for the news feed server that can't be had: serves the news channel list and each channel's RSS 2.0 feed from news.json.
package stubs.news;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import stubs.StubHttp;

/**
 * The news server of the app's news reader (RSS_CHANNEL_LIST_URL = BASE/rss/channels).
 * <ul>
 * <li>POST or GET /rss/channels: the channel list the reader's channel parser reads,
 * {@code <channels><channel id name url pushid subscribable autodisplay autosubscribe
 * showmessagecount/>...</channels>}, each url pointing at the channel's feed on this server
 * (a channel without pushid has none);</li>
 * <li>GET /rss/feed/ID: the channel's RSS 2.0 feed: channel title, link, description,
 * lastBuildDate and its items (title, link, description, category, guid, pubDate in RFC 822),
 * newest first, only those already published by the server's clock;</li>
 * <li>GET /rss/item/ID/ITEM: a small HTML page of one item (the items' link).</li>
 * </ul>
 * Unknown channels or items answer 404.
 */
public final class NewsStubServer {

    private static final DateTimeFormatter RFC822 = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

    private final HttpServer server;
    private final JsonObject data;
    private final Supplier<ZonedDateTime> clock;

    private NewsStubServer(int port, JsonObject data, Supplier<ZonedDateTime> clock) throws IOException {
        this.data = data;
        this.clock = clock;
        this.server = StubHttp.serve(port, "news-stub", this::handle);
    }

    /** Starts on 127.0.0.1 at the port (0 = a free one) with news.json and the system clock. */
    public static NewsStubServer start(int port) throws IOException {
        return start(port, StubHttp.loadData(NewsStubServer.class, "news", "news.json"), ZonedDateTime::now);
    }

    /** Starts with the given news data and clock (items dated after "now" are not yet published). */
    public static NewsStubServer start(int port, JsonObject data, Supplier<ZonedDateTime> clock) throws IOException {
        return new NewsStubServer(port, data, clock);
    }

    /** http://127.0.0.1:PORT */
    public String url() {
        return StubHttp.base(server);
    }

    /** The value for RSS_CHANNEL_LIST_URL. */
    public String channelListUrl() {
        return url() + "/rss/channels";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        StubHttp.stop(server);
    }

    private void handle(HttpExchange ex) throws IOException {
        StubHttp.body(ex);
        String path = ex.getRequestURI().getPath();
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");
        if (parts.length == 2 && "rss".equals(parts[0]) && "channels".equals(parts[1])) {
            StubHttp.send(ex, 200, "application/xml", channelList());
            return;
        }
        JsonObject channel = parts.length >= 3 && "rss".equals(parts[0]) ? channel(parts[2]) : null;
        if (channel != null && parts.length == 3 && "feed".equals(parts[1])) {
            StubHttp.send(ex, 200, "application/rss+xml", feed(channel));
            return;
        }
        if (channel != null && parts.length == 4 && "item".equals(parts[1])) {
            JsonObject item = published(channel).stream().filter(i -> parts[3].equals(itemId(channel, i))).findFirst().orElse(null);
            if (item != null) {
                StubHttp.send(ex, 200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                        + StubHttp.xml(StubHttp.str(item, "title", "")) + "</title></head><body><h1>"
                        + StubHttp.xml(StubHttp.str(item, "title", "")) + "</h1><p><small>"
                        + StubHttp.xml(date(item).format(RFC822)) + "</small></p><p>"
                        + StubHttp.xml(StubHttp.str(item, "description", "")) + "</p></body></html>");
                return;
            }
        }
        StubHttp.send(ex, 404, "text/plain", "no such channel or item: " + path);
    }

    /** The channel list in the form of the app's channel parser. */
    String channelList() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<channels>\n");
        for (JsonObject c : channels()) {
            String id = StubHttp.str(c, "id", "");
            sb.append("  <channel id=\"").append(StubHttp.xml(id))
                    .append("\" name=\"").append(StubHttp.xml(StubHttp.str(c, "name", id)))
                    .append("\" url=\"").append(StubHttp.xml(url() + "/rss/feed/" + id)).append('"');
            String pushId = StubHttp.str(c, "pushid", null);
            if (pushId != null) {
                sb.append(" pushid=\"").append(StubHttp.xml(pushId)).append('"');
            }
            for (String flag : new String[] {"subscribable", "autodisplay", "autosubscribe", "showmessagecount"}) {
                boolean fallback = "showmessagecount".equals(flag) || ("subscribable".equals(flag) && pushId != null);
                sb.append(' ').append(flag).append("=\"").append(StubHttp.bool(c, flag, fallback)).append('"');
            }
            sb.append("/>\n");
        }
        return sb.append("</channels>\n").toString();
    }

    /** The channel's RSS 2.0 feed with the items published so far, newest first. */
    String feed(JsonObject channel) {
        String id = StubHttp.str(channel, "id", "");
        List<JsonObject> items = published(channel);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n");
        element(sb, "  ", "title", StubHttp.str(channel, "name", id));
        element(sb, "  ", "link", url() + "/rss/feed/" + id);
        element(sb, "  ", "description", StubHttp.str(channel, "description", StubHttp.str(data, "title", "")));
        element(sb, "  ", "language", "en");
        if (!items.isEmpty()) {
            element(sb, "  ", "lastBuildDate", date(items.get(0)).format(RFC822));
        }
        for (JsonObject item : items) {
            sb.append("  <item>\n");
            element(sb, "    ", "title", StubHttp.str(item, "title", ""));
            element(sb, "    ", "link", url() + "/rss/item/" + id + "/" + itemId(channel, item));
            element(sb, "    ", "description", StubHttp.str(item, "description", ""));
            String category = StubHttp.str(item, "category", null);
            if (category != null) {
                element(sb, "    ", "category", category);
            }
            element(sb, "    ", "guid", id + "-" + itemId(channel, item));
            element(sb, "    ", "pubDate", date(item).format(RFC822));
            sb.append("  </item>\n");
        }
        return sb.append("</channel>\n</rss>\n").toString();
    }

    private static void element(StringBuilder sb, String indent, String name, String text) {
        sb.append(indent).append('<').append(name).append('>').append(StubHttp.xml(text)).append("</").append(name).append(">\n");
    }

    private List<JsonObject> channels() {
        List<JsonObject> list = new ArrayList<>();
        JsonArray array = data.getAsJsonArray("channels");
        if (array != null) {
            for (JsonElement e : array) {
                if (e.isJsonObject() && StubHttp.str(e.getAsJsonObject(), "id", null) != null) {
                    list.add(e.getAsJsonObject());
                }
            }
        }
        return list;
    }

    private JsonObject channel(String id) {
        return channels().stream().filter(c -> id.equals(StubHttp.str(c, "id", null))).findFirst().orElse(null);
    }

    /** The channel's items dated up to now, newest first. */
    private List<JsonObject> published(JsonObject channel) {
        ZonedDateTime now = clock.get();
        List<JsonObject> list = new ArrayList<>();
        JsonArray array = channel.getAsJsonArray("items");
        if (array != null) {
            for (JsonElement e : array) {
                if (e.isJsonObject() && !date(e.getAsJsonObject()).isAfter(now)) {
                    list.add(e.getAsJsonObject());
                }
            }
        }
        list.sort(Comparator.comparing(NewsStubServer::date).reversed());
        return list;
    }

    private static ZonedDateTime date(JsonObject item) {
        return OffsetDateTime.parse(StubHttp.str(item, "published", "1970-01-01T00:00:00Z")).toZonedDateTime();
    }

    private static String itemId(JsonObject channel, JsonObject item) {
        String id = StubHttp.str(item, "id", null);
        if (id != null) {
            return id;
        }
        JsonArray items = channel.getAsJsonArray("items");
        return "i" + (items.asList().indexOf(item) + 1);
    }

    /** Starts the server at the port given (default 0, a free one), prints its URL and runs until killed. */
    public static void main(String[] args) throws Exception {
        NewsStubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(stub.channelListUrl());
        Thread.currentThread().join();
    }
}
