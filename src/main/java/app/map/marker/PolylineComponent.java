/*
 * Builds the PolylineOverlay for a PolylineData on the first bind and adds it to the map view. The
 * overlay is stored in the data object, so both classes share it. Clearing it through invalidate
 * or remove lets the next bind build a new one from the current data.
 */
package app.map.marker;

import android.content.Context;

import app.map.overlay5.MapOverlay;
import app.map.overlay5.PolylineOverlay;
import app.map.infobox.Rotatable;

import de.talnolor.haconmap.view.MapView;

public final class PolylineComponent extends MapObjectComponent {
    public final PolylineData data;

    public PolylineComponent(final PolylineData polylineData) {
        super(polylineData);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(polylineData, "mapObjectComponent");
        this.data = polylineData;
    }

    @Override
    public void bind(final Context context, final MapView mapView) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mapView, "map");
        final PolylineData data = this.data;
        // One overlay is built per data object until it is cleared, so repeated binds do not add
        // duplicates.
        if (data.overlay == null) {
            if (data.outlined) {
                data.overlay = new PolylineOverlay(data.points, data.strokeWidth, data.strokeColor, data.outlineWidth, data.outlineColor);
            }
            else {
                // Lines without an outline get an outline width of 0 together with a fixed colour
                // argument.
                data.overlay = new PolylineOverlay(data.points, data.strokeWidth, data.strokeColor, 0.0f, -16777216);
            }
            final PolylineOverlay overlay = data.overlay;
            // Elevation becomes the stacking order, and the line style is applied before the
            // overlay is added to the view.
            overlay.zIndex = data.elevation;
            overlay.applyLineStyle(data.style);
            mapView.overlays.add(data.overlay);
        }
    }

    @Override
    public void invalidate() {
        this.data.invalidate();
    }

    @Override
    public MapOverlay getOverlay() {
        return this.data.overlay;
    }

    @Override
    public void remove() {
        this.data.overlay = null;
    }

    @Override
    public Rotatable getMapObject() {
        return this.data;
    }
}
