/*
 * Stores a count and last-use time per location and usage type in private preferences, under the
 * key type name, colon, location name, with suffix ".count" or ".last". Locations with the same
 * name share their entries. An unrecorded pair reads as count 0 and time 0.
 */
package app.main.usage;

import android.content.Context;
import android.content.SharedPreferences;

import de.talnolor.data.Location;

/**
 * Counts how often each location was used, per kind of use, and when it was used last, in the
 * "location_usage" preferences.
 */
public class UsageRecorder {

    public final SharedPreferences preferences;

    public UsageRecorder(Context context) {
        this.preferences = context.getSharedPreferences("location_usage", Context.MODE_PRIVATE);
    }

    public static String key(Location location, UsageType type) {
        return type.name() + ":" + location.getName();
    }

    public void record(Location location, UsageType type) {
        // The new count is read first, then written with the current time in one edit; apply
        // updates the in-memory values at once and writes to disk later.
        String key = key(location, type);
        preferences.edit()
                .putInt(key + ".count", getCount(location, type) + 1)
                .putLong(key + ".last", System.currentTimeMillis())
                .apply();
    }

    public int getCount(Location location, UsageType type) {
        return preferences.getInt(key(location, type) + ".count", 0);
    }

    public long getLastUse(Location location, UsageType type) {
        return preferences.getLong(key(location, type) + ".last", 0L);
    }
}
