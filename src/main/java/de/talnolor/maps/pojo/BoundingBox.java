/*
 * Holds a rectangle as four integer bounds plus an id. The GeoRect constructor copies the
 * lower-left corner into the minima and the upper-right corner into the maxima, so a corner at
 * latitude 52.5 degrees is stored as 52500000.
 */
package de.talnolor.maps.pojo;

import de.talnolor.data.GeoRect;

/**
 * A rectangle of the map configuration in microdegrees (E6).
 */
public class BoundingBox {
    public String id;
    public int minLatitude;
    public int minLongitude;
    public int maxLatitude;
    public int maxLongitude;

    public BoundingBox() {
    }

    /**
     * Throws NullPointerException if rect or either corner is null. The id stays null.
     */
    public BoundingBox(GeoRect rect) {
        this.minLatitude = rect.lowerLeft.getLatitudeE6();
        this.minLongitude = rect.lowerLeft.getLongitudeE6();
        this.maxLatitude = rect.upperRight.getLatitudeE6();
        this.maxLongitude = rect.upperRight.getLongitudeE6();
    }

    public String getId() {
        return id;
    }

    public int getMinLatitude() {
        return minLatitude;
    }

    public int getMinLongitude() {
        return minLongitude;
    }

    public int getMaxLatitude() {
        return maxLatitude;
    }

    public int getMaxLongitude() {
        return maxLongitude;
    }
}
