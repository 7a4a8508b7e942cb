/*
 * Abstract map item for an area with a visibility flag; subclasses supply its points, center,
 * tilt, zoom and bearing, and isEnabled reports visibility.
 */
package app.map.overlay3;

import de.talnolor.data.GeoPoint;

public abstract class AreaItem extends MapItem {

    public boolean visible;

    public AreaItem(boolean visible) {
        this.visible = visible;
    }

    public abstract GeoPoint[] getPoints();
    public abstract GeoPoint getCenter();
    public abstract float getTilt();

    public boolean isEnabled() {
        return visible;
    }

    public abstract float getZoom();
    public abstract float getBearing();
}
