/*
 * Lists storage names by reading the distinct store values of the shared "entries" table, sorted
 * by name. A storage exists there only through its rows, so one without entries is not listed.
 */
package app.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The storages in the app's storage database.
 */
public class DefaultStorageIndex implements StorageIndex {

    public final SQLiteDatabase database;

    public DefaultStorageIndex(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public Iterable<String> getStorageNames() {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = database.rawQuery("SELECT DISTINCT store FROM entries ORDER BY store", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }
}
