/*
 * Adapts a SharedPreferences file to the Storage interface, storing byte arrays as Base64 text and
 * reserving one integer entry for a data version. The constructor writes version 1 when that entry
 * is absent. keys(), size() and reset() all treat the entry as hidden metadata, and reset() keeps
 * it through clearing.
 */
package app.storage;

import android.content.SharedPreferences;
import android.util.Base64;

import java.util.HashSet;
import java.util.Set;

public class SharedPrefsStorage implements Storage {
    public final SharedPreferences prefs;
    /** The same preferences as prefs; callers read them under both names. */
    public final SharedPreferences preferences;

    /**
     * The leading colon sets this key apart from ordinary keys; keys() and size() leave it out.
     */
    private static final String META_DATA_VERSION_KEY = ":data_version";

    public final int dataVersion;

    public SharedPrefsStorage(SharedPreferences backingPrefs) {
        this.prefs = backingPrefs;
        this.preferences = backingPrefs;

        // Checked before reading, so a new file gets the version written while an existing one
        // keeps its stored value.
        boolean edit = !this.prefs.contains(META_DATA_VERSION_KEY);

        this.dataVersion = this.prefs.getInt(META_DATA_VERSION_KEY, 1);

        if (edit) {
            // apply updates the in-memory map at once and writes to disk later, so size() already
            // counts this entry.
            this.prefs.edit().putInt(META_DATA_VERSION_KEY, 1).apply();
        }
    }

    @Override
    public boolean contains(String key) {
        return prefs.contains(key);
    }

    @Override
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    @Override
    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    @Override
    public Iterable<String> keys() {
        // Copied because the map returned by getAll must not be modified.
        Set<String> keySet = new HashSet<>(prefs.getAll().keySet());
        keySet.remove(META_DATA_VERSION_KEY);
        return keySet;
    }

    @Override
    public byte[] getBytes(String key) {
        String encoded = prefs.getString(key, null);
        if (encoded == null) {
            return null;
        }
        // NO_WRAP matches putBytes, so the text is one line with no breaks. Malformed text makes
        // decode throw IllegalArgumentException.
        return Base64.decode(encoded, Base64.NO_WRAP);
    }

    @Override
    public void putBytes(String key, byte[] value) {
        String encoded = Base64.encodeToString(value, Base64.NO_WRAP);
        prefs.edit().putString(key, encoded).apply();
    }

    @Override
    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public void reset() {
        // Clearing also removes the version entry, so the same edit puts it back. For example, a
        // store at version 1 is left at version 1 with no other keys.
        prefs
                .edit()
                .clear()
                .putInt(META_DATA_VERSION_KEY, this.dataVersion)
                .apply();
    }

    @Override
    public int size() {
        // Minus one for the version entry, which the constructor puts in place. For example, two
        // user keys plus the version give a getAll size of 3 and a result of 2.
        return prefs.getAll().size() - 1;
    }
}
