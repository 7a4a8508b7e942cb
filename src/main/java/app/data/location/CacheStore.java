package app.data.location;

/**
 * Where a cache keeps its entries between runs: it lists the stored keys, loads, saves and
 * deletes one entry.
 */
public interface CacheStore<T> {
    Iterable<String> getKeys();

    CacheEntry<T> load(String key);

    void save(CacheEntry<T> entry);

    void delete(String key);
}
