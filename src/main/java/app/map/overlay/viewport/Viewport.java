package app.map.overlay.viewport;

import de.talnolor.data.GeoPoint;

/**
 * A part of the map to show: its points, centre, zoom, bearing and tilt.
 */
public abstract class Viewport {
    public final boolean enabled;

    public Viewport(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public abstract GeoPoint[] getPoints();

    public abstract GeoPoint getCenter();

    public abstract float getZoom();

    public abstract float getBearing();

    public abstract float getTilt();
}
