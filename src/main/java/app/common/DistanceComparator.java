/*
 * Orders Location objects by their distance in meters from a fixed origin point, nearest first.
 */
package app.common;

import c.a.position.LocationSample;

import de.talnolor.data.GeoPoint;
import de.talnolor.data.Location;

import java.util.Comparator;

public class DistanceComparator implements Comparator {
    public GeoPoint origin;

    public DistanceComparator(LocationSample location) {
        this.origin = location.getPoint();
    }

    public DistanceComparator(GeoPoint origin) {
        this.origin = origin;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        Location lhsLocation = (Location) lhs;
        Location rhsLocation = (Location) rhs;
        final int dis = GeoUtils.distanceMeters(lhsLocation.getPoint(), origin);
        int dis1 = GeoUtils.distanceMeters(rhsLocation.getPoint(), origin);
        // The difference is negative when lhs is nearer and zero for equal distances, so sorting
        // puts closer locations first.
        return dis - dis1;
    }
}
