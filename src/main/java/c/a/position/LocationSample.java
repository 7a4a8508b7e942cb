/*
 * Base type for location readings. The E6 coordinate getters go through getPoint, and subclasses
 * supply the point, the accuracy and its unit.
 */
package c.a.position;

import de.talnolor.data.GeoPoint;

public abstract class LocationSample {
    public int getLatitudeE6() {
        return getPoint().getLatitudeE6();
    }

    public int getLongitudeE6() {
        return getPoint().getLongitudeE6();
    }

    @Override
    public String toString() {
        LocationFix fix = (LocationFix) this;
        // Latitude and longitude are divided by 1E6, so 52520008 prints as 52.520008. Bearing
        // prints as -1 when there is none, otherwise cut down to an int.
        return getClass().getSimpleName() + ": <Lat , Lon: " + (getLatitudeE6() / 1E6) + ", " + (getLongitudeE6() / 1E6) + "> <Bearing: " + (!fix.location.hasBearing() ? -1 : (int) fix.location.getBearing()) + ">";
    }

    public abstract int getAccuracy();

    public abstract AccuracyUnit getAccuracyUnit();

    public abstract GeoPoint getPoint();

    public enum AccuracyUnit {
        UNKNOWN,
        METERS,
        BINARY
    }
}
