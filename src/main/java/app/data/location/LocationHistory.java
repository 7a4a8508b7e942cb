/*
 * Keeps the location history as a map of location keys to stored strings, read from the Storage
 * once and shared by this store and its MapStore, so both work on the same entries. MapStore
 * rebuilds a Location from each key, parses its string into a FavoriteEntry, and writes each
 * single save or delete to the map and the storage at once. save makes the storage match the whole
 * map and then reloads. Every access to the map locks on the map itself.
 */
package app.data.location;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.storage.Storage;
import de.talnolor.data.Location;

/**
 * The history of the locations the user searched or chose. The entries map holds each location's
 * key with its stored state, "time|favorite" (empty for an entry that was never stored, as after
 * a migration); save writes the map to the storage.
 */
public class LocationHistory extends BaseStore<Location> {
    public final Map<String, String> entries;
    public final Storage storage;

    public LocationHistory(Storage storage) {
        // Reads the storage once, then hands that same map to both the base store's MapStore and
        // the entries field.
        this(storage, read(storage));
    }

    private LocationHistory(Storage storage, Map<String, String> entries) {
        super(new MapStore(entries, storage));
        this.entries = entries;
        this.storage = storage;
    }

    public static Map<String, String> read(Storage storage) {
        Map<String, String> entries = new LinkedHashMap<>();
        for (String key : storage.keys()) {
            entries.put(key, storage.getString(key));
        }
        return entries;
    }

    @Override
    public String keyOf(Location location) {
        return location.createKey();
    }

    /** Writes the entries map to the storage and reads the cache from it again. */
    public synchronized void save() {
        ((MapStore) source).persist();
        reload();
    }

    /** Keeps the entries in a map that mirrors the storage. */
    public static class MapStore implements CacheStore<Location> {
        public final Map<String, String> entries;
        public final Storage storage;

        public MapStore(Map<String, String> entries, Storage storage) {
            this.entries = entries;
            this.storage = storage;
        }

        @Override
        public Iterable<String> getKeys() {
            synchronized (entries) {
                // Returns a copy, so callers can iterate over it while other threads change the
                // map.
                return new ArrayList<>(entries.keySet());
            }
        }

        @Override
        public CacheEntry<Location> load(String key) {
            String value;
            synchronized (entries) {
                if (!entries.containsKey(key)) {
                    return null;
                }
                value = entries.get(key);
            }
            // A key that no Location can be built from loads as no entry, the same as a missing
            // key.
            Location location = Location.createLocation(key);
            if (location == null) {
                return null;
            }
            FavoriteEntry<Location> entry = new FavoriteEntry<>(key, location);
            entry.timestamp = 0;
            if (value != null && !value.isEmpty()) {
                // For "1700|1" the timestamp becomes 1700 and favorite true. A value with no bar,
                // such as "1700", leaves favorite false, and a non-numeric time gives 0.
                String[] parts = value.split("\\|");
                try {
                    entry.timestamp = Long.parseLong(parts[0]);
                } catch (NumberFormatException e) {
                    entry.timestamp = 0;
                }
                entry.favorite = parts.length > 1 && "1".equals(parts[1]);
            }
            return entry;
        }

        @Override
        public void save(CacheEntry<Location> entry) {
            // Stored as the time, a bar, then 1 or 0, which is the format load parses.
            String value = entry.getTimestamp() + "|" + (entry.isFavorite() ? "1" : "0");
            synchronized (entries) {
                entries.put(entry.getKey(), value);
            }
            storage.putString(entry.getKey(), value);
        }

        @Override
        public void delete(String key) {
            synchronized (entries) {
                entries.remove(key);
            }
            storage.remove(key);
        }

        public void persist() {
            synchronized (entries) {
                // Keys are copied into a list before any is removed, so the removal does not run
                // over the key iterable still being read. Storage keys that are no longer in the
                // map are dropped.
                for (String key : new ArrayList<String>(toList(storage.keys()))) {
                    if (!entries.containsKey(key)) {
                        storage.remove(key);
                    }
                }
                for (Map.Entry<String, String> e : entries.entrySet()) {
                    // Null values, as for entries never stored, are written as empty strings.
                    storage.putString(e.getKey(), e.getValue() != null ? e.getValue() : "");
                }
            }
        }

        private static ArrayList<String> toList(Iterable<String> keys) {
            ArrayList<String> list = new ArrayList<>();
            for (String key : keys) {
                list.add(key);
            }
            return list;
        }
    }
}
