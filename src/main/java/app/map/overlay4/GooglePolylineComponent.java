/*
 * Holds the data for drawing one polyline: the points and colours from a MapPolyline. It can also
 * take existing stroke and outline Polylines, whose width, z-index and visibility seed the fields.
 * GoogleMapPolylineRenderer reads these fields to create the Polylines and writes the created ones
 * back into strokePolyline and outlinePolyline.
 */
package app.map.overlay4;

import app.hci.util.HciUtils;
import app.map.overlay.MapPolyline;
import app.map.overlay.StrokeStyle;

import app.map.api.MapController;

import app.map.overlay.infobox.RotatablePolyline;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;

import de.talnolor.data.GeoPoint;

import java.util.LinkedList;
import java.util.List;

public class GooglePolylineComponent implements RotatablePolyline {
    public Polyline strokePolyline;
    public Polyline outlinePolyline;

    public float strokeWidth;
    /**
     * Holds the stroke line's z-index, copied from the given polyline or left at 0; getRotation
     * falls back to it.
     */
    public float strokeWidthDefault = 0f;

    public List<GeoPoint> points;

    public int strokeColor;
    public float outlineWidth;
    public float outlineWidthDefault = 0f;
    public int outlineColor;
    public boolean hasOutline = false;
    public boolean visible = false;
    public StrokeStyle strokeStyle = StrokeStyle.SOLID_STROKED;

    public GooglePolylineComponent(MapPolyline mapPolyline, Polyline strokePolyline, Polyline outlinePolyline,
                            MapController mapComponent) {
        this.strokePolyline = strokePolyline;
        this.outlinePolyline = outlinePolyline;
        // An outline is drawn only if one was passed in; the renderer never adds an outline for a
        // component built without one.
        this.hasOutline = outlinePolyline != null;
        this.points = mapPolyline.points.points;
        this.strokeColor = mapPolyline.strokeColor;
        // The outline colour is taken from the polyline's fillColor.
        this.outlineColor = mapPolyline.fillColor;

        if (strokePolyline != null) {
            strokeWidth = strokePolyline.getWidth();
            strokeWidthDefault = strokePolyline.getZIndex();
            visible = strokePolyline.isVisible();
        }

        if (outlinePolyline != null) {
            outlineWidth = outlinePolyline.getWidth();
            outlineWidthDefault = outlinePolyline.getZIndex();
        }
        // null check on the points
        points.hashCode();
    }

    public static List<PatternItem> toPatterns(StrokeStyle strokeStyle) {
        // A null style maps to a null pattern list, which the renderer passes straight to
        // PolylineOptions.
        if (strokeStyle == null) {
            return null;
        }
        return HciUtils.toStrokePattern(strokeStyle);
    }

    @Override
    public float getRotation() {
        // Returns the live z-index when a stroke line is attached, else the stored one; the
        // renderer uses it as the stroke's z-index.
        return strokePolyline == null ? strokeWidthDefault : strokePolyline.getZIndex();
    }

    public final List<LatLng> getLatLngs() {
        // Builds a new list on each call; if points is null the list is empty.
        List<LatLng> results = new LinkedList<>();
        if (points == null) {
            return results;
        }
        for (GeoPoint point : points) {
            results.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }
        return results;
    }

    public boolean isVisible() {
        if (strokePolyline == null) {
            return visible;
        }
        return strokePolyline.isVisible();
    }

    public void setStrokeStyle(StrokeStyle strokeStyle) {
        // When no stroke line is attached only the field changes, and the renderer applies it on
        // the next addToMap.
        this.strokeStyle = strokeStyle;
        if (strokePolyline != null) {
            strokePolyline.setPattern(toPatterns(strokeStyle));
        }
    }
}
