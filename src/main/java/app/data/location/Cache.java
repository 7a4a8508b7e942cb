package app.data.location;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * A set of entries found by their data: lists them, looks one up, adds, removes and clears them,
 * and offers the list as live data that changes with every change of the cache.
 */
public interface Cache<T> {
    List<CacheEntry<T>> getItems();

    default List<CacheEntry<T>> getEntries() {
        return getItems();
    }

    CacheEntry<T> getEntry(T item);

    default CacheEntry<T> find(T item) {
        return getEntry(item);
    }

    default CacheEntry<T> lookup(T item) {
        return getEntry(item);
    }

    /** Stores the item, as the newest entry. */
    CacheEntry<T> add(T item);

    void remove(T item);

    void removeAll(List<T> items);

    void clear();

    LiveData<List<CacheEntry<T>>> getAllLive();

    default LiveData<List<CacheEntry<T>>> getLiveData() {
        return getAllLive();
    }
}
