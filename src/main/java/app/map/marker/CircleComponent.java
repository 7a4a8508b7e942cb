/*
 * Attaches a circle's prebuilt overlay to a map view and detaches it, taking all data from the
 * CircleData it wraps. bind adds the overlay to the view's overlay list, and both invalidate and
 * remove call the overlay's onRemove.
 */
package app.map.marker;

import android.content.Context;

import app.map.overlay5.MapOverlay;
import app.map.infobox.Rotatable;

import de.talnolor.haconmap.view.MapView;

public final class CircleComponent extends MapObjectComponent {
    public final CircleData data;

    public CircleComponent(final CircleData circleData) {
        super(circleData);
        // The Kotlin runtime check throws on null; the base constructor runs the same check first.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(circleData, "mapObjectComponent");
        this.data = circleData;
    }

    @Override
    public void bind(final Context context, final MapView mapView) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mapView, "map");
        mapView.overlays.add(this.data.overlay);
    }

    @Override
    public void invalidate() {
        this.data.overlay.onRemove();
    }

    @Override
    public Rotatable getMapObject() {
        return this.data;
    }

    @Override
    public MapOverlay getOverlay() {
        return this.data.overlay;
    }

    @Override
    public void remove() {
        this.data.overlay.onRemove();
    }
}
