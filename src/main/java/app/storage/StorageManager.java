package app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's key-value storages: the database (table "entries": storage name, key, value) that
 * createStorage's storages share, and the named profiles (preference files of StorageFactory),
 * handed out by name.
 */
public class StorageManager {

    public static final String DATABASE_NAME = "storage.db";
    public static final int DATABASE_VERSION = 1;

    public final SQLiteDatabase database;
    public final Map<String, Storage> storages = new HashMap<>();
    public final StorageFactory profiles;

    public StorageManager(Context context) {
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE entries (store TEXT NOT NULL, key TEXT NOT NULL, value BLOB, PRIMARY KEY (store, key))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        this.database = helper.getWritableDatabase();
        this.profiles = new StorageFactory(context.getApplicationContext());
    }

    /** The profile with the name, the same object for every call. */
    public synchronized Storage getStorage(String name) {
        Storage storage = storages.get(name);
        if (storage == null) {
            storage = profiles.getStorage(name);
            storages.put(name, storage);
        }
        return storage;
    }
}
