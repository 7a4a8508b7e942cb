/*
 * Deduplicates locations in a map keyed by createKey. store records a location under its non-null
 * key. resolve returns the stored instance for a matching key after copying the incoming alias
 * onto it, and also the name when allowed. Without a match it returns the incoming location.
 */
package app.common;

import androidx.annotation.Nullable;

import de.talnolor.data.Location;

import java.util.Map;

public class LocationMerger implements Merger {
    @Nullable
    public Location resolveLocation(Location location, Map<String, Location> map, boolean z) {
        String key = location.createKey();
        Location it = map.get(key);
        if (it != null) {
            if (z) {
                it.setName(location.getName());
            }
            it.setAlias(location.getAlias());
        }
        if (map.containsKey(key)) {
            return it;
        }
        return location;
    }

    @Override
    public void store(Object location, Map map) {
        Location location1 = (Location) location;
        String key = location1.createKey();
        if (key != null) {
            map.put(key, location1);
        }
    }

    @Override
    public Object resolve(Object location, Map locations, boolean canUpdate) {
        return this.resolveLocation((Location) location, locations, canUpdate);
    }
}
