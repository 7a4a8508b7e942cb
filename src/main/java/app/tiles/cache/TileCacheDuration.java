package app.tiles.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * How long downloaded map tiles are kept in the file cache, in seconds (the TILES_MAX_FILE_CACHE
 * setting takes one of these values).
 */
public enum TileCacheDuration {
    NONE(0L),
    DAY(24L * 60 * 60),
    WEEK(7L * 24 * 60 * 60),
    MONTH(30L * 24 * 60 * 60),
    YEAR(365L * 24 * 60 * 60);

    /** The durations by their value in seconds. */
    public static final Map<Long, TileCacheDuration> BY_VALUE;

    static {
        Map<Long, TileCacheDuration> byValue = new HashMap<>();
        for (TileCacheDuration duration : values()) {
            byValue.put(duration.value, duration);
        }
        BY_VALUE = Collections.unmodifiableMap(byValue);
    }

    public final long value;

    TileCacheDuration(long value) {
        this.value = value;
    }
}
