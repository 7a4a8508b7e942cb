package app.push;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.talnolor.data.rss.RssSyncService;

import java.nio.charset.StandardCharsets;

/**
 * Reads a push server's news channel list, given as JSON: either an array of channels or an object
 * whose "channels" member is that array. A channel is an object with "id", "name", the feed
 * address as "url" (or "feedUrl") and the push id as "pushId" (or "pushid"). Each channel goes to
 * the handler's onChannel in list order; an element that is no object, or a text that holds no
 * such list, goes to onError.
 */
public class PushParser {

    public final RssSyncService.PushListHandler handler;

    public PushParser(RssSyncService.PushListHandler handler) {
        this.handler = handler;
    }

    /**
     * @throws com.google.gson.JsonParseException where the data is not JSON at all
     */
    public void parse(byte[] data) {
        JsonElement root = JsonParser.parseString(new String(data, StandardCharsets.UTF_8));
        JsonArray channels = null;
        if (root.isJsonArray()) {
            channels = root.getAsJsonArray();
        } else if (root.isJsonObject() && root.getAsJsonObject().has("channels")
                && root.getAsJsonObject().get("channels").isJsonArray()) {
            channels = root.getAsJsonObject().getAsJsonArray("channels");
        }
        if (channels == null) {
            handler.onError();
            return;
        }
        for (JsonElement element : channels) {
            if (!element.isJsonObject()) {
                handler.onError();
                continue;
            }
            JsonObject channel = element.getAsJsonObject();
            handler.onChannel(string(channel, "id", null),
                    string(channel, "name", null),
                    string(channel, "url", "feedUrl"),
                    string(channel, "pushId", "pushid"));
        }
    }

    /**
     * The member's text, or the alternative member's where the first is missing; null where both
     * are missing or null.
     */
    public static String string(JsonObject object, String key, String alternative) {
        JsonElement value = object.get(key);
        if ((value == null || value.isJsonNull()) && alternative != null) {
            value = object.get(alternative);
        }
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
