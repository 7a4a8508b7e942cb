package de.talnolor.data;

import java.io.Serializable;

/**
 * A point on the earth, held in microdegrees (degrees times 1,000,000): latitude and longitude.
 */
public class GeoPoint implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int latitudeE6;
    private final int longitudeE6;

    /** A point from microdegrees. */
    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    /** A point from degrees. */
    public GeoPoint(double latitude, double longitude) {
        this((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
    }

    /** The point of a location, whose Y is its latitude and X its longitude (microdegrees). */
    public GeoPoint(Location location) {
        this(location.getY(), location.getX());
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }

    public double getLatitude() {
        return latitudeE6 / 1E6;
    }

    public double getLongitude() {
        return longitudeE6 / 1E6;
    }

    /** A location of the given type at this point, without a name. */
    public Location asLocation(int type) {
        Location location = new Location();
        location.setType(type);
        location.setX(longitudeE6);
        location.setY(latitudeE6);
        return location;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GeoPoint)) return false;
        GeoPoint other = (GeoPoint) o;
        return latitudeE6 == other.latitudeE6 && longitudeE6 == other.longitudeE6;
    }

    @Override
    public int hashCode() {
        return 31 * latitudeE6 + longitudeE6;
    }

    @Override
    public String toString() {
        return "GeoPoint(" + getLatitude() + ", " + getLongitude() + ")";
    }
}
