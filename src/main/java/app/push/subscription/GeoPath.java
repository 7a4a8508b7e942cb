/*
 * Wraps a list of geographic points, keeping the given list reference.
 */
package app.push.subscription;

import de.talnolor.data.GeoPoint;

import java.util.List;

public class GeoPath {
    public List<GeoPoint> points;

    public GeoPath(List<GeoPoint> points) {
        this.points = points;
    }
}
