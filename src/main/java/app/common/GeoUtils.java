/*
 * Spherical geometry helpers over GeoPoint: great-circle distance, a bounding box, the point
 * reached from a start along a heading, and the initial bearing between two points, all on a
 * sphere of radius 6378137 m. Coordinates are read as microdegree integers and divided by 1E6,
 * except in boundingBox, which uses the degree accessors. DistanceComparator orders Location
 * objects by distanceMeters from a fixed origin.
 */
package app.common;

import de.talnolor.data.GeoPoint;
import de.talnolor.data.Location;

import java.util.Comparator;

import static java.lang.Math.abs;
import static java.lang.Math.acos;
import static java.lang.Math.asin;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.sin;

public class GeoUtils {
    private static final double DEG_TO_RAD = Math.PI / 180;
    private static final double RADIUS_EARTH_METERS = 6378137d;

    public static int distanceMeters(GeoPoint c1, GeoPoint c2) {
        // Equal points return 0 without evaluating acos.
        if (c1.equals(c2)) {
            return 0;
        }
        double lat1 = (c1.getLatitudeE6() * DEG_TO_RAD) / 1E6d;
        double lat2 = (c2.getLatitudeE6() * DEG_TO_RAD) / 1E6d;
        double deltaLong = ((c1.getLongitudeE6() - c2.getLongitudeE6()) * DEG_TO_RAD) / 1E6d;

        // Spherical law of cosines gives the central angle in radians; multiplying by the radius
        // gives metres, truncated to a whole number by the int cast.
        return (int) (acos(sin(lat1) * sin(lat2) + cos(lat1) * cos(lat2) * cos(deltaLong)) * RADIUS_EARTH_METERS);
    }

    public static GeoPoint[] boundingBox(GeoPoint... coordinates) {
        double maxX, maxY, minX, minY;
        // The start values lie outside any coordinate range, so the first non-null point sets all
        // four bounds; null entries are skipped.
        maxX = maxY = Integer.MIN_VALUE;
        minX = minY = Integer.MAX_VALUE;

        for (GeoPoint coordinate : coordinates) {
            if (coordinate != null) {
                minX = min(minX, coordinate.getLatitude());
                minY = min(minY, coordinate.getLongitude());

                maxX = max(maxX, coordinate.getLatitude());
                maxY = max(maxY, coordinate.getLongitude());
            }
        }

        // Index 0 holds the minimum latitude and longitude, index 1 the maxima.
        return new GeoPoint[]{
                new GeoPoint(minX, minY),
                new GeoPoint(maxX, maxY),
        };
    }

    public static GeoPoint destinationPoint(GeoPoint source, double distanceMeters, float headingDegrees) {
        // Distance divided by the radius gives the angular distance in radians; the heading in
        // degrees is converted to radians for the trigonometry below.
        double angularDistance = distanceMeters / RADIUS_EARTH_METERS;
        double bearing = headingDegrees * DEG_TO_RAD;
        double lat1 = source.getLatitudeE6() * DEG_TO_RAD / 1E6d;
        double lng1 = source.getLongitudeE6() * DEG_TO_RAD / 1E6d;

        double lat = asin(sin(lat1) * cos(angularDistance) +
                cos(lat1) * sin(angularDistance) * cos(bearing));

        double lng = lng1 + atan2(sin(bearing) * sin(angularDistance) * cos(lat1),
                cos(angularDistance) - sin(lat1) * sin(lat));

        // Latitude and longitude are converted back from radians to degrees.
        return new GeoPoint(lat / DEG_TO_RAD, lng / DEG_TO_RAD);
    }

    public static double bearing(GeoPoint source, GeoPoint target) {
        double lat1 = Math.toRadians(source.getLatitudeE6() / 1E6d);
        double lng1 = Math.toRadians(source.getLongitudeE6() / 1E6d);
        double lat2 = Math.toRadians(target.getLatitudeE6() / 1E6d);
        double lng2 = Math.toRadians(target.getLongitudeE6() / 1E6d);

        double y = sin(lng2 - lng1) * cos(lat2);
        double x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(lng2 - lng1);

        // atan2 yields -180..180 degrees; adding 360 and taking the remainder maps this to 0..360,
        // so -90 becomes 270.
        return (Math.toDegrees(atan2(y, x)) + 360) % 360;
    }

    /**
     * Raw comparator: both arguments are cast to Location, so any other element type throws
     * ClassCastException.
     */
    public static class DistanceComparator implements Comparator {
        public final GeoPoint origin;

        public DistanceComparator(GeoPoint origin) {
            this.origin = origin;
        }

        @Override
        public int compare(Object o1, Object o2) {
            Location c1 = (Location) o1,
                    c2 = (Location) o2;

            // Difference of the two int distances; negative when o1 is nearer the origin.
            return abs(distanceMeters(origin, c1.getPoint())) - abs(distanceMeters(origin, c2.getPoint()));
        }
    }
}
