/*
 * Orders items by their distance in meters from the owner's current position, for sorting nearby
 * locations.
 */
package app.map.flyout;

import app.common.GeoUtils;
import app.util.AppUtils;

import de.talnolor.data.Location;

import java.util.Comparator;

public final class DistanceComparator<T> implements Comparator<T> {

    public final NearbyLocationsFlyoutProvider owner;

    public DistanceComparator(NearbyLocationsFlyoutProvider owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(T o1, T o2) {
        // Every element must be a Location or the cast throws ClassCastException. Distances come
        // back as Integer and may be null, so the comparison goes through nullSafeCompare.
        Integer locationDist1 = GeoUtils.distanceMeters(((Location) o1).getPoint(), owner.currentPosition);
        Integer locationDist2 = GeoUtils.distanceMeters(((Location) o2).getPoint(), owner.currentPosition);
        return AppUtils.nullSafeCompare(locationDist1, locationDist2);
    }
}
