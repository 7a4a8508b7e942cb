/*
 * Map style choices keyed by a string that also serves as toString.
 */
package app.map.overlay;

import java.util.HashMap;
import java.util.Map;

public enum MapStyle {
    GOOGLE("GOOGLE"), OSM("OSM");

    public final String key;

    MapStyle(String key) {
        this.key = key;
    }

    /**
     * Filled once from values(). Lookups are case-sensitive and return null for unknown keys.
     */
    public static Map<String, MapStyle> byKey = new HashMap<String, MapStyle>();

    static {
        for (MapStyle style : MapStyle.values()) {
            byKey.put(style.key, style);
        }
    }

    @Override
    public String toString() {
        return key;
    }
}
