/*
 * Draws a GooglePolylineComponent as up to two Google Maps polylines over the same points: a
 * stroke line and, when the component has an outline, an outline line. addToMap creates each line
 * only while the component holds no reference to it, so repeated calls add no duplicates, and it
 * stores each new Polyline back in the component. invalidate and remove both take the lines off
 * the map and clear the references. The next addToMap then rebuilds the lines from the component's
 * stored fields.
 */
package app.map.overlay4;

import android.content.Context;

import app.map.overlay.StrokeStyle;

import app.map.infobox.Rotatable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

/**
 * MapOverlay that draws polylines on the map
 * */
public final class GoogleMapPolylineRenderer extends AbstractMapObjectRenderer {

    public final GooglePolylineComponent polylineComponent;

    public GoogleMapPolylineRenderer(GooglePolylineComponent mapObjectComponent) {
        super(mapObjectComponent);
        this.polylineComponent = mapObjectComponent;
    }

    @Override
    public void addToMap(Context context, GoogleMap map) {
        // Creation is skipped while a stroke line exists. Changes to the component's colour or
        // width fields therefore reach the map only after invalidate or remove.
        if (polylineComponent.strokePolyline == null) {
            PolylineOptions strokeOptions = new PolylineOptions();
            int strokeColor = polylineComponent.strokePolyline == null ? polylineComponent.strokeColor :
                    polylineComponent.strokePolyline.getColor();
            strokeOptions.color(strokeColor);
            strokeOptions.addAll(polylineComponent.getLatLngs());
            strokeOptions.width(
                    polylineComponent.strokePolyline == null ? polylineComponent.strokeWidth : polylineComponent.strokePolyline.getWidth());
            // getRotation returns the live z-index when a stroke line exists. Otherwise it returns
            // strokeWidthDefault, the z-index copied from the polyline given at construction, or 0
            // if none was given.
            strokeOptions.zIndex(polylineComponent.getRotation());
            strokeOptions.visible(polylineComponent.isVisible());
            StrokeStyle strokeStyle;
            if (polylineComponent.strokePolyline == null) {
                strokeStyle = polylineComponent.strokeStyle;
            } else {
                // derive the stroke style from the pattern of the existing polyline
                List<PatternItem> patterns = polylineComponent.strokePolyline.getPattern();
                strokeStyle = StrokeStyle.SOLID_STROKED;
                if (patterns != null) {
                    if (patterns.size() == 2 && patterns.get(0) instanceof Dot
                            && patterns.get(1) instanceof Gap) {
                        strokeStyle = StrokeStyle.DOTTED_STROKED;
                    } else if (patterns.size() == 2 && patterns.get(0) instanceof Dash
                            && patterns.get(1) instanceof Gap) {
                        strokeStyle = StrokeStyle.DASHED_STROKED;
                    }
                }
            }
            // toPatterns returns null for a null style; otherwise HciUtils converts the style to
            // dash, dot and gap items.
            strokeOptions.pattern(GooglePolylineComponent.toPatterns(strokeStyle));
            // Storing the result makes the null check above skip creation on later calls until the
            // line is removed.
            polylineComponent.strokePolyline = map.addPolyline(strokeOptions);
        }

        // hasOutline is set only when an outline polyline was passed to the component's
        // constructor, so a component built without one never gets an outline line.
        if (polylineComponent.outlinePolyline == null && polylineComponent.hasOutline) {
            PolylineOptions outlineOptions = new PolylineOptions();
            int outlineColor =
                    polylineComponent.outlinePolyline == null ? polylineComponent.outlineColor : polylineComponent.outlinePolyline.getColor();
            outlineOptions.color(outlineColor);
            outlineOptions.addAll(polylineComponent.getLatLngs());
            outlineOptions.width(
                    polylineComponent.outlinePolyline == null ? polylineComponent.outlineWidth : polylineComponent.outlinePolyline.getWidth());
            // outlineWidthDefault holds the outline's z-index copied at construction, or 0 if none
            // was given.
            outlineOptions.zIndex(
                    polylineComponent.outlinePolyline == null ? polylineComponent.outlineWidthDefault : polylineComponent.outlinePolyline.getZIndex());
            outlineOptions.visible(polylineComponent.isVisible());
            polylineComponent.outlinePolyline = map.addPolyline(outlineOptions);
        }
    }

    @Override
    public void invalidate() {
        if (polylineComponent.strokePolyline != null) {
            polylineComponent.strokePolyline.remove();
        }
        if (polylineComponent.outlinePolyline != null) {
            polylineComponent.outlinePolyline.remove();
        }
        // Clearing both references is what lets the next addToMap recreate the lines; the same
        // steps are repeated in remove.
        polylineComponent.strokePolyline = null;
        polylineComponent.outlinePolyline = null;
    }

    @Override
    public Rotatable getComponent() {
        return polylineComponent;
    }

    @Override
    public void remove() {
        if (polylineComponent.strokePolyline != null) {
            polylineComponent.strokePolyline.remove();
        }
        if (polylineComponent.outlinePolyline != null) {
            polylineComponent.outlinePolyline.remove();
        }
        polylineComponent.strokePolyline = null;
        polylineComponent.outlinePolyline = null;
    }
}
