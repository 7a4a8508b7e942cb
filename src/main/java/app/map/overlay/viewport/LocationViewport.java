package app.map.overlay.viewport;

import de.talnolor.data.GeoPoint;
import de.talnolor.data.Location;

/**
 * The viewport of one location: centred on its point, with no zoom, bearing or tilt of its own.
 */
public class LocationViewport extends Viewport {
    public final Location location;

    public LocationViewport(Location location) {
        super(true);
        this.location = location;
    }

    @Override
    public GeoPoint[] getPoints() {
        return new GeoPoint[]{location.getPoint()};
    }

    @Override
    public GeoPoint getCenter() {
        return location.getPoint();
    }

    @Override
    public float getZoom() {
        return -1f;
    }

    @Override
    public float getBearing() {
        return 0f;
    }

    @Override
    public float getTilt() {
        return 0f;
    }
}
