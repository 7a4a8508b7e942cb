/*
 * Adapts an Android Location to LocationSample, giving its accuracy, the unit of that accuracy and
 * a latitude/longitude point.
 */
package c.a.position;

import android.location.Location;

import de.talnolor.data.GeoPoint;

public class LocationFix extends LocationSample {
    public Location location;

    public LocationFix(Location l) {
        location = l;
    }

    @Override
    public int getAccuracy() {
        // Cuts the meters down to an int, so 12.9 becomes 12; when the location has no accuracy,
        // getAccuracyUnit reports UNKNOWN.
        return (int) location.getAccuracy();
    }

    @Override
    public AccuracyUnit getAccuracyUnit() {
        if (location.hasAccuracy()) {
            return AccuracyUnit.METERS;
        } else return AccuracyUnit.UNKNOWN;
    }

    @Override
    public GeoPoint getPoint() {
        return new GeoPoint(location.getLatitude(), location.getLongitude());
    }
}
