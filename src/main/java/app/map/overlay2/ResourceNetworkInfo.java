package app.map.overlay2;

import android.content.Context;

import org.json.JSONObject;

/**
 * A group of network maps, read from the network map data: its key, name and title. A group given
 * as a plain string has that string as key and name.
 */
public class ResourceNetworkInfo {
    public final Context context;
    public final JSONObject json;
    public final String key;

    public ResourceNetworkInfo(Context context, String data) {
        this.context = context;
        JSONObject parsed = null;
        String plainKey = null;
        if (data != null) {
            try {
                parsed = new JSONObject(data);
            } catch (Exception e) {
                plainKey = data;
            }
        }
        this.json = parsed != null ? parsed : new JSONObject();
        this.key = parsed != null ? parsed.optString("id", parsed.optString("key", null)) : plainKey;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        String name = json.optString("name", "");
        return name.isEmpty() ? key : name;
    }

    /**
     * The group's title, null when it has none (the name is shown then).
     */
    public String getTitle() {
        String title = json.optString("title", "");
        return title.isEmpty() ? null : title;
    }
}
