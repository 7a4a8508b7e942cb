/*
 * Lists route legs, either all of them or those for one location, plus the locations.
 */
package app.push.subscription;

import de.talnolor.data.Location;

import java.util.List;

public interface RouteSource {
    List<RouteLeg> findRoutes(Location location);
    List<RouteLeg> getAllRoutes();
    List<Location> getLocations();
    void setFilter(String str);
}
