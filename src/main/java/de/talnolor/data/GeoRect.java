package de.talnolor.data;

import java.io.Serializable;

/**
 * A rectangle of latitude and longitude, given by two opposite corners in any order: it keeps its
 * lower left (south west) and upper right (north east) corner.
 */
public class GeoRect implements Serializable {
    private static final long serialVersionUID = 1L;

    public final GeoPoint lowerLeft;
    public final GeoPoint upperRight;

    public GeoRect(GeoPoint corner, GeoPoint oppositeCorner) {
        this.lowerLeft = new GeoPoint(Math.min(corner.getLatitudeE6(), oppositeCorner.getLatitudeE6()),
                Math.min(corner.getLongitudeE6(), oppositeCorner.getLongitudeE6()));
        this.upperRight = new GeoPoint(Math.max(corner.getLatitudeE6(), oppositeCorner.getLatitudeE6()),
                Math.max(corner.getLongitudeE6(), oppositeCorner.getLongitudeE6()));
    }

    public int getMinLatitudeE6() {
        return lowerLeft.getLatitudeE6();
    }

    public int getMaxLatitudeE6() {
        return upperRight.getLatitudeE6();
    }

    public int getMinLongitudeE6() {
        return lowerLeft.getLongitudeE6();
    }

    public int getMaxLongitudeE6() {
        return upperRight.getLongitudeE6();
    }

    /**
     * The two corners, lower left first, e.g. for a camera that shows the whole rectangle.
     */
    public GeoPoint[] toPoints() {
        return new GeoPoint[]{lowerLeft, upperRight};
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GeoRect)) return false;
        GeoRect other = (GeoRect) o;
        return lowerLeft.equals(other.lowerLeft) && upperRight.equals(other.upperRight);
    }

    @Override
    public int hashCode() {
        return 31 * lowerLeft.hashCode() + upperRight.hashCode();
    }
}
