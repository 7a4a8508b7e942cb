/*
 * Implements one named storage as rows of the shared "entries" table. Every query and write is
 * scoped by store = name, so storages with different names never see each other's keys. Strings
 * pass through the byte methods as UTF-8. A null value is never written but removes the key, so
 * absent and null read the same.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A named key-value storage in the app's storage database; strings are kept as UTF-8 bytes.
 */
public class DefaultStorage implements Storage {

    public final SQLiteDatabase database;
    public final String name;

    public DefaultStorage(SQLiteDatabase database, String name) {
        this.database = database;
        this.name = name;
    }

    @Override
    public boolean contains(String key) {
        // Only the key column is fetched; any matching row means the key is present.
        try (Cursor cursor = database.query("entries", new String[]{"key"}, "store = ? AND key = ?",
                new String[]{name, key}, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    @Override
    public String getString(String key) {
        byte[] value = getBytes(key);
        return value != null ? new String(value, StandardCharsets.UTF_8) : null;
    }

    @Override
    public void putString(String key, String value) {
        putBytes(key, value != null ? value.getBytes(StandardCharsets.UTF_8) : null);
    }

    @Override
    public byte[] getBytes(String key) {
        try (Cursor cursor = database.query("entries", new String[]{"value"}, "store = ? AND key = ?",
                new String[]{name, key}, null, null, null)) {
            // Returns null when the key is absent; through this class a row never holds a null
            // value, since putBytes removes instead.
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        }
    }

    @Override
    public void putBytes(String key, byte[] value) {
        if (value == null) {
            remove(key);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("store", name);
        values.put("key", key);
        values.put("value", value);
        // CONFLICT_REPLACE, together with the table's primary key on (store, key), turns a second
        // put of the same key into an overwrite rather than an error.
        database.insertWithOnConflict("entries", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public void remove(String key) {
        database.delete("entries", "store = ? AND key = ?", new String[]{name, key});
    }

    @Override
    public Iterable<String> keys() {
        List<String> keys = new ArrayList<>();
        try (Cursor cursor = database.query("entries", new String[]{"key"}, "store = ?",
                new String[]{name}, null, null, "key")) {
            while (cursor.moveToNext()) {
                keys.add(cursor.getString(0));
            }
        }
        return keys;
    }

    @Override
    public int size() {
        try (Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM entries WHERE store = ?", new String[]{name})) {
            // The count falls back to 0 if the query yields no row.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
