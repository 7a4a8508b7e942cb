package app.data.stations;

import app.data.location.CacheEntry;
import app.data.location.CacheRegistry;
import app.stationinput.ConnectionRequest;
import de.talnolor.data.Location;

/**
 * Finds the stop of a board request among the known stops: the stop history's entry for it, or
 * the request's stop itself when it is a stop (type 1).
 */
public final class StationEntries {
    private StationEntries() {
    }

    public static StationEntry find(ConnectionRequest request) {
        Location start = request != null ? request.start : null;
        if (start == null) {
            return null;
        }
        CacheEntry<Location> cached = CacheRegistry.getStationCache().getEntry(start);
        if (cached != null) {
            return new StationEntry(cached.getData());
        }
        return start.getType() == 1 ? new StationEntry(start) : null;
    }
}
