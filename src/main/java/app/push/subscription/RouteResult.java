/*
 * Mutable holder of a location vector and a route.
 */
package app.push.subscription;

import de.talnolor.data.Location;

import java.util.Vector;

public class RouteResult {

    public Vector<Location> vectorLocations;
    public Route route;
}
