package app.map.marker;

import android.content.Context;

import app.map.impl.core.overlay.MapOverlay;
import app.map.infobox.Rotatable;

import de.talnolor.haconmap.view.MapView;

/**
 * Binds the single overlay created by CircleData. invalidate and remove both detach it, and bind
 * re-adds the same instance.
 */
public final class CircleComponent extends MapObjectComponent {
    public final CircleData data;

    public CircleComponent(final CircleData circleData) {
        super(circleData);
        l.n.b.i_2.d(circleData, "mapObjectComponent");
        this.data = circleData;
    }

    @Override
    public void bind(final Context context, final MapView mapView) {
        l.n.b.i_2.d(context, "context");
        l.n.b.i_2.d(mapView, "map");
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
