package app.data.location;

import androidx.lifecycle.LiveData;

import java.util.List;

import de.talnolor.data.Location;

/**
 * The location history of the app: the cache store behind it, saving it and its live list.
 */
public class History {
    public final LocationHistory cacheStore;

    public History(LocationHistory cacheStore) {
        this.cacheStore = cacheStore;
    }

    /** The history of all locations. */
    public static Cache<Location> getLocationHistory() {
        return CacheRegistry.getLocationCache();
    }

    public void save() {
        cacheStore.save();
    }

    public LiveData<List<CacheEntry<Location>>> getAllLive() {
        return cacheStore.getAllLive();
    }

    /** Takes the locations into the history; those already there keep their entries. */
    public void addLocations(List<Location> locations) {
        for (Location location : locations) {
            if (cacheStore.getEntry(location) == null) {
                cacheStore.add(location);
            }
        }
    }

    public CacheEntry<Location> lookup(Location location) {
        return cacheStore.getEntry(location);
    }
}
