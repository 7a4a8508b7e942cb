package app.fenlaza;

import java.util.HashMap;
import java.util.Map;

/**
 * The tabs of the stop screen: departures, arrivals, the stop's location and its info. byName
 * finds a tab by the id the configuration uses.
 */
public enum MessageLevel {
    DEPARTURE("departure"), ARRIVAL("arrival"), LOCATION("location"), INFO("info");

    public static final Map<String, MessageLevel> byName = new HashMap<>();

    static {
        for (MessageLevel level : values()) {
            byName.put(level.id, level);
            byName.put(level.name(), level);
        }
    }

    public final String id;

    MessageLevel(String id) {
        this.id = id;
    }
}
