/*
 * Exposes a MapOptions object as an area item: the centre comes from the stored position, zoom
 * from the options' default zoom, bearing from its minimum zoom, and points from its array, with
 * tilt fixed at 0. Missing zoom values read as 0, and fitToMap does nothing here so that
 * subclasses can fill the options.
 */
package app.map.route;

import app.map.api.MapOptions;
import app.map.overlay3.AreaItem;

import de.talnolor.data.GeoPoint;
import de.talnolor.haconmap.view.MapView;

public class RouteOverlay extends AreaItem {
    public GeoPoint position;
    public MapOptions route;

    public RouteOverlay(final GeoPoint position, final MapOptions route) {
        super(route.isEnabled());
        this.position = position;
        this.route = route;
    }

    @Override
    public float getZoom() {
        final Float defaultZoom = this.route.defaultZoom;
        return defaultZoom != null ? defaultZoom.floatValue() : 0.0f;
    }

    @Override
    public GeoPoint getCenter() {
        return this.position;
    }

    @Override
    public float getBearing() {
        final Float minZoom = this.route.minZoom;
        return minZoom != null ? minZoom.floatValue() : 0.0f;
    }

    @Override
    public float getTilt() {
        return 0.0f;
    }

    @Override
    public GeoPoint[] getPoints() {
        // May be null until a subclass's fitToMap fills it.
        return this.route.points;
    }

    public void fitToMap(final MapView mapView) {
    }
}
