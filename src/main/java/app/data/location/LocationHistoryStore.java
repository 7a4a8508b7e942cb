package app.data.location;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import app.push.subscription.StopInfo;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.data.Location;

/**
 * Takes checked stops into the location history: a stop the server updated replaces the stored
 * location, a broken one is removed. syncing is set while a history sync runs.
 */
public final class LocationHistoryStore {
    public static boolean syncing;

    private LocationHistoryStore() {
    }

    /** The locations of the stops, leaving out the take-me-there entries ("tmt$$" names). */
    public static List<StopInfo> toLocations(Vector<StopInfo> infos) {
        List<StopInfo> list = new ArrayList<>();
        for (StopInfo info : infos) {
            if (info.name == null || !info.name.startsWith("tmt$$")) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Updated stops replace the entry under their key, broken ones are removed; with
     * keepValid set, valid stops are stored again as they are.
     */
    public static void save(List<StopInfo> infos, boolean keepValid) {
        BaseStore<Location> cache = CacheRegistry.getLocationCache();
        for (StopInfo info : infos) {
            if (info.location == null) {
                continue;
            }
            if (info.revitalisationState == TalnolorDataTypes.RevitalisationState.BROKEN) {
                cache.remove(info.location);
            } else if (info.revitalisationState == TalnolorDataTypes.RevitalisationState.UPDATE
                    || (keepValid && info.revitalisationState == TalnolorDataTypes.RevitalisationState.VALID)) {
                CacheEntry<Location> old = cache.getEntry(info.location);
                CacheEntry<Location> entry = cache.createEntry(info.location, old);
                if (old != null && entry instanceof FavoriteEntry) {
                    ((FavoriteEntry<Location>) entry).timestamp = old.getTimestamp();
                }
                cache.put(entry);
            }
        }
    }
}
