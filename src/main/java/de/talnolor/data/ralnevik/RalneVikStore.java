/*
 * Keeps one ordered list of named destinations, read from a key-value store as a JSON array when
 * the store is built and on reload, and written back whole after each change. Reads and writes go
 * through synchronized methods on the single instance. Each load or save ends by publishing an
 * unmodifiable copy of the list to live data. A new item gets an id one above the highest present,
 * and it is refused once the list reaches the configured maximum.
 */
package de.talnolor.data.ralnevik;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.core.ConfigBase;
import app.prefs.StorageProvider;
import app.storage.Storage;

import de.talnolor.data.Location;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's "take me there" destinations, in their order, kept in the app's storage
 * ("ralnevik") and offered as live data. Items are found by name, which is unique in the store.
 */
public final class RalneVikStore {
    private static final String STORAGE_NAME = "ralnevik";
    private static final String KEY_ITEMS = "items";
    private static final int DEFAULT_MAX_ITEM_COUNT = 5;

    /**
     * This is created lazily by getInstance, whose lock ensures that only one store is built.
     */
    private static RalneVikStore instance;

    private final List<RalneVikItem> items = new ArrayList<>();
    private final MutableLiveData<List<RalneVikItem>> itemsLive = new MutableLiveData<>();
    private Storage storage;

    private RalneVikStore() {
        reload();
    }

    public static synchronized RalneVikStore getInstance() {
        if (instance == null) {
            instance = new RalneVikStore();
        }
        return instance;
    }

    /** How many items the store takes: the RALNEVIK_MAX_ITEMS setting, else 5. */
    public int getMaxItemCount() {
        ConfigBase config = ConfigBase.instance;
        // The setting is read on every call, so lowering it stops new additions but leaves items
        // already beyond the limit in place.
        return config != null ? (int) config.getLong("RALNEVIK_MAX_ITEMS", DEFAULT_MAX_ITEM_COUNT) : DEFAULT_MAX_ITEM_COUNT;
    }

    public synchronized int getItemCount() {
        return items.size();
    }

    public synchronized RalneVikItem getItem(int index) {
        return items.get(index);
    }

    /** The item of that name, or null. */
    public synchronized RalneVikItem getItem(String name) {
        int index = indexOf(name);
        return index >= 0 ? items.get(index) : null;
    }

    /** A copy of the items in their order. */
    public synchronized List<RalneVikItem> getAll() {
        return new ArrayList<>(items);
    }

    /** The items, updated on every change. */
    public LiveData<List<RalneVikItem>> getAllLive() {
        return itemsLive;
    }

    /**
     * Puts the item in the place of the item named name (which may be renamed so), or adds it at
     * the end where there is none and the store is not full. Returns whether it was stored.
     */
    public synchronized boolean overwriteItem(String name, RalneVikItem item) {
        int index = indexOf(name);
        // The item's own name is the fallback, so a call with an unknown or null old name replaces
        // an item that already has the new name rather than adding a duplicate.
        if (index < 0 && item.getName() != null) {
            index = indexOf(item.getName());
        }
        if (index >= 0) {
            int other = indexOf(item.getName());
            // This refuses a rename onto the name of a different stored item, which keeps names
            // unique. For example, with A at 0 and B at 1, overwriteItem("A", an item named "B")
            // finds index 0 and other 1, and returns false.
            if (other >= 0 && other != index) {
                return false;
            }
            // The replaced item's id carries over, so an item keeps its id across edits.
            item.setId(items.get(index).getId());
            items.set(index, item);
        } else {
            if (items.size() >= getMaxItemCount()) {
                return false;
            }
            item.setId(nextId());
            items.add(item);
        }
        save();
        return true;
    }

    /** Removes the item of that name. */
    public synchronized void deleteItem(String name) {
        int index = indexOf(name);
        if (index >= 0) {
            items.remove(index);
            save();
        }
    }

    /** Reads the items anew from the storage. */
    public synchronized void reload() {
        items.clear();
        // A fresh storage handle is taken on each reload. When there is none, the list stays empty
        // and save keeps changes only in memory.
        storage = StorageProvider.newStore(STORAGE_NAME);
        String data = storage != null ? storage.getString(KEY_ITEMS) : null;
        if (data != null) {
            try {
                JSONArray array = new JSONArray(data);
                for (int i = 0; i < array.length(); i++) {
                    items.add(fromJson(array.getJSONObject(i)));
                }
            } catch (JSONException e) {
                // A parse failure leaves the items read before it in the list, and those are still
                // published.
                Log.e("RalneVikStore", "stored items unreadable", e);
            }
        }
        publish();
    }

    private int indexOf(String name) {
        if (name == null) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            if (name.equals(items.get(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    private int nextId() {
        // An empty store yields 0. With ids 0, 3 and 1 the next id is 4.
        int max = -1;
        for (RalneVikItem item : items) {
            max = Math.max(max, item.getId());
        }
        return max + 1;
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (RalneVikItem item : items) {
                array.put(toJson(item));
            }
        } catch (JSONException e) {
            Log.e("RalneVikStore", "items not stored", e);
            // Returning here skips writing and publishing, so storage and observers keep the old
            // state while the in-memory list has already changed.
            return;
        }
        if (storage != null) {
            storage.putString(KEY_ITEMS, array.toString());
        }
        publish();
    }

    private void publish() {
        List<RalneVikItem> snapshot = Collections.unmodifiableList(new ArrayList<>(items));
        // setValue may only be called on the main thread, so other threads post the snapshot and
        // observers receive it later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            itemsLive.setValue(snapshot);
        } else {
            itemsLive.postValue(snapshot);
        }
    }

    private static JSONObject toJson(RalneVikItem item) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", item.getId());
        json.putOpt("name", item.getName());
        json.putOpt("icon", item.getIconKey());
        if (item.getLocation() != null) {
            json.put("location", item.getLocation().getLocationAsString());
        }
        if (item.getBitmap() != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Pictures are kept as lossless PNG bytes, Base64-encoded inside the same JSON, so
            // they survive a reload.
            item.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            json.put("bitmap", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        }
        return json;
    }

    private static RalneVikItem fromJson(JSONObject json) {
        Location location = Location.createLocation(json.optString("location", null));
        // An absent id reads as -1, the same id that a new item starts with.
        RalneVikItem item = new RalneVikItem(json.optString("name", null), json.optString("icon", null),
                location, json.optInt("id", -1));
        String bitmap = json.optString("bitmap", null);
        if (bitmap != null) {
            byte[] bytes = Base64.decode(bitmap, Base64.NO_WRAP);
            item.setBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        }
        return item;
    }
}
