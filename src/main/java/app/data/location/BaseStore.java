package app.data.location;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.common.ItemLocationMerger;
import app.common.Merger;
import de.talnolor.data.Location;

/**
 * A cache over a CacheStore: the entries are read from the store on first use, kept by the key
 * that keyOf gives their data, and every change is written back to the store. Entries the
 * subclass finds expired are deleted when the store is read. The list is newest first.
 */
public abstract class BaseStore<T> implements Cache<T> {
    public final CacheStore<T> source;
    public LinkedHashMap<String, CacheEntry<T>> items;
    public MutableLiveData<List<CacheEntry<T>>> liveData;

    public BaseStore(CacheStore<T> source) {
        this.source = source;
    }

    /** The key an item is stored under. */
    public abstract String keyOf(T item);

    /** A new entry for the item; it keeps the favorite flag of the entry it replaces. */
    public FavoriteEntry<T> createEntry(T item, CacheEntry<T> old) {
        FavoriteEntry<T> entry = new FavoriteEntry<>(keyOf(item), item);
        if (old != null) {
            entry.favorite = old.isFavorite();
        }
        return entry;
    }

    public boolean isExpiredItem(CacheEntry<T> entry) {
        return false;
    }

    public final synchronized Map<String, CacheEntry<T>> loaded() {
        if (items == null) {
            items = new LinkedHashMap<>();
            List<String> expired = new ArrayList<>();
            for (String key : source.getKeys()) {
                CacheEntry<T> entry = source.load(key);
                if (entry == null) {
                    continue;
                }
                if (isExpiredItem(entry)) {
                    expired.add(key);
                } else {
                    items.put(key, entry);
                }
            }
            for (String key : expired) {
                source.delete(key);
            }
        }
        return items;
    }

    /** Drops the entries read so far; the next use reads the store again. */
    public synchronized void reload() {
        items = null;
        changed();
    }

    @Override
    public synchronized List<CacheEntry<T>> getItems() {
        List<CacheEntry<T>> items = new ArrayList<>(loaded().values());
        Collections.sort(items, (a, b) -> Long.compare(b.getTimestamp(), a.getTimestamp()));
        return items;
    }

    @Override
    public synchronized CacheEntry<T> getEntry(T item) {
        if (item == null) {
            return null;
        }
        return loaded().get(keyOf(item));
    }

    /** Stores the entry under its key, replacing one with the same key. */
    public synchronized void put(CacheEntry<T> entry) {
        loaded().put(entry.getKey(), entry);
        source.save(entry);
        changed();
    }

    @Override
    public synchronized CacheEntry<T> add(T item) {
        CacheEntry<T> entry = createEntry(item, getEntry(item));
        put(entry);
        return entry;
    }

    @Override
    public synchronized void remove(T item) {
        String key = keyOf(item);
        if (loaded().remove(key) != null) {
            source.delete(key);
            changed();
        }
    }

    @Override
    public synchronized void removeAll(List<T> items) {
        for (T item : items) {
            remove(item);
        }
    }

    @Override
    public synchronized void clear() {
        for (String key : new ArrayList<>(loaded().keySet())) {
            source.delete(key);
        }
        loaded().clear();
        changed();
    }

    public MutableLiveData<List<CacheEntry<T>>> createLiveData() {
        return new MutableLiveData<>();
    }

    @Override
    public synchronized LiveData<List<CacheEntry<T>>> getAllLive() {
        if (liveData == null) {
            liveData = createLiveData();
            liveData.postValue(getItems());
        }
        return liveData;
    }

    /** Hands the new list to the live data, if one was asked for. */
    public void changed() {
        if (liveData != null) {
            liveData.postValue(getItems());
        }
    }

    /** The locations of all entries by their keys, as the merger finds them in each item. */
    public Map<String, Location> toLocationMap(ItemLocationMerger<T> merger) {
        Map<String, Location> locations = new HashMap<>();
        for (CacheEntry<T> entry : getItems()) {
            merger.merge(entry.getData(), locations);
        }
        return locations;
    }

    public Map<String, Location> toLocationMap(Merger merger) {
        Map<String, Location> locations = new HashMap<>();
        for (CacheEntry<T> entry : getItems()) {
            merger.store(entry.getData(), locations);
        }
        return locations;
    }
}
