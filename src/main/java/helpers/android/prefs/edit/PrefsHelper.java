/*
 * Writes one string preference per call through apply, which returns no result of the write.
 */
package helpers.android.prefs.edit;

import android.content.SharedPreferences;

/**
 * Writes single preference values.
 */
public final class PrefsHelper {
    private PrefsHelper() {
    }

    public static void putString(SharedPreferences preferences, String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
