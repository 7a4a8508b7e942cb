/*
 * Reconciles the locations of a ConnectionRequestBase with a shared map keyed by
 * Location.createKey: merge adds the request's locations to the map, and mergeAndKeep replaces
 * each request location with what LocationMerger resolves from that map.
 */
package app.common;

import app.events.request.ConnectionRequestBase;

import de.talnolor.data.Location;

import java.util.Map;

public class JourneyLocationResolver implements ItemLocationMerger<ConnectionRequestBase> {

    public final LocationMerger locationResolver = new LocationMerger();

    @Override
    public void merge(ConnectionRequestBase request, Map<String, Location> locations) {
        for (Location location : request.getLocationMap().values()) {
            String key = location.createKey();
            // Locations without a key are skipped; a later location with the same key overwrites
            // an earlier one.
            if (key != null) {
                locations.put(key, location);
            }
        }
    }

    @Override
    public ConnectionRequestBase mergeAndKeep(ConnectionRequestBase request, Map<String, Location> locations, boolean updateOpaque) {
        boolean modified = false;
        Map<String, Location> requestLocations = request.getLocationMap();

        for (String key : requestLocations.keySet()) {
            final Location location = requestLocations.get(key);
            final Location resolvedLocation = locationResolver.resolveLocation(location, locations, updateOpaque);

            if (resolvedLocation == null) {
                // One unresolvable location discards the whole request.
                return null;
            } else if (resolvedLocation != location) {
                modified = true;
                requestLocations.put(key, resolvedLocation);
            }
        }

        if (!modified) {
            // The original request is returned when every location resolved to itself.
            return request;
        }

        // Changed locations yield a new request built from the same request data with the updated
        // map.
        ConnectionRequestBase copy = ConnectionRequestBase.create(request.getRequestData());
        copy.setLocationMap(requestLocations);

        return copy;
    }
}
