/*
 * Holds a polyline's drawing values and the overlay that PolylineComponent builds from them. The
 * points are the source polyline's own list object, shared rather than copied. Colours are copied
 * from the source, while widths, outline flag and elevation start from fixed defaults.
 */
package app.map.marker;

import app.map.overlay5.MapOverlay;
import app.map.overlay5.PolylineOverlay;
import app.map.overlay.MapPolyline;
import app.map.overlay.StrokeStyle;
import app.map.api.MapController;
import app.map.infobox.RotatableMarker;

import de.talnolor.data.GeoPoint;

import java.util.List;

public class PolylineData implements MapObject, RotatableMarker {
    public float outlineWidth;
    public boolean outlined;
    public StrokeStyle style;
    public float strokeWidth;
    public List<GeoPoint> points;
    public int strokeColor;
    public int outlineColor;
    public PolylineOverlay overlay;
    public float elevation;

    public PolylineData(final MapPolyline mapPolyline, final MapController mapController) {
        // Default widths 7 and 9, elevation 0 and outlining on; none of the constructor arguments
        // change them.
        this.strokeWidth = 7.0f;
        this.outlineWidth = 9.0f;
        this.elevation = 0.0f;
        this.outlined = true;
        this.overlay = null;
        this.points = mapPolyline.points.points;
        this.strokeColor = mapPolyline.strokeColor;
        // The outline colour is taken from the polyline's fill colour.
        this.outlineColor = mapPolyline.fillColor;
    }

    @Override
    public float getRotation() {
        return this.elevation;
    }

    @Override
    public void invalidate() {
        // Dropping the overlay makes the next PolylineComponent.bind rebuild it.
        this.overlay = null;
    }

    @Override
    public MapOverlay getOverlay() {
        return this.overlay;
    }
}
