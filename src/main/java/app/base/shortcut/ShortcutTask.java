package app.base.shortcut;

import android.content.SharedPreferences;

import java.util.function.Supplier;

import app.storage.Storage;

import de.talnolor.shortcuts.ShortcutType;

/**
 * Records a request as a shortcut of the given type, off the main thread: the stored request
 * under its type and label, and one more use of it.
 */
public class ShortcutTask {

    public final Storage database;
    public final SharedPreferences preferences;
    public final ShortcutType type;
    public final Supplier<String> data;
    public final Supplier<String> label;

    public ShortcutTask(Storage database, SharedPreferences preferences, ShortcutType type,
                        Supplier<String> data, Supplier<String> label) {
        this.database = database;
        this.preferences = preferences;
        this.type = type;
        this.data = data;
        this.label = label;
    }

    public String key() {
        return type.name() + ":" + label.get();
    }

    /** Stores the shortcut now, on the calling thread. */
    public void run() {
        String key = key();
        database.putString(key, data.get());
        preferences.edit()
                .putInt(key + ".uses", preferences.getInt(key + ".uses", 0) + 1)
                .putLong(key + ".last", System.currentTimeMillis())
                .apply();
    }

    public void execute() {
        new Thread(this::run, "ShortcutTask").start();
    }
}
