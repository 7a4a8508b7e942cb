package app.usage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts how often each kind of use (a screen shown, a feature used) happened, in the
 * "usage_counts" preferences. Kinds are small numbers chosen by the callers.
 */
public class UsageTracker {
    private static UsageTracker instance;

    public final SharedPreferences preferences;

    private UsageTracker(Context context) {
        this.preferences = context.getSharedPreferences("usage_counts", Context.MODE_PRIVATE);
    }

    public static synchronized UsageTracker get(Context context) {
        if (instance == null) {
            instance = new UsageTracker(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** Adds one use of the given kind. */
    public synchronized void count(int kind) {
        String key = "count." + kind;
        preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).apply();
    }
}
