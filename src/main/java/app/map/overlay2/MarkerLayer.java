package app.map.overlay2;

import android.content.Context;

import de.talnolor.android.R;

import app.callback2.ProgressListener;
import app.events.request.RequestError;
import app.map.overlay.MapComponentCallbacks;
import app.map.overlay.MapMarker;
import app.map.overlay.Scalable;

import java.util.Vector;

/**
 * Container for {@link MapMarker}s.
 * Markers are built by {@link #buildMarkers()}
 * and a copy can be obtained via {@link #copyMarkers()}.
 */
public abstract class MarkerLayer implements ProgressListener {
    /**
     * buildMarkers replaces this vector on each build. Callers should take snapshots through
     * copyMarkers.
     */
    public Vector<MapMarker> markers;
    public Vector<? extends Scalable> layers;
    public int markerDiameter;
    public float scale;  // scale for layers

    public Context context;
    public MapComponentCallbacks listener;

    public MarkerLayer(Context context, MapComponentCallbacks cb) {
        this.context = context;
        this.listener = cb;
        // The diameter is read once, in pixels, when the layer is constructed.
        markerDiameter = context.getResources().getDimensionPixelSize(R.dimen.haf_map_marker_default_diameter);
    }

    /**
     * Get a copy of current markers.
     * Always call this method directly to get the current markers
     * and don't use a reference from previous calls
     * as they might be replaced.
     *
     * @return current markers
     */
    public Vector<MapMarker> copyMarkers() {
        // Requires buildMarkers to have run, since copying a null vector throws.
        return new Vector<>(markers);
    }

    /**
     * Called by {@link #init()} before the markers are built.
     */
    public void onInit() {
    }

    /**
     * Called by {@link #init()} after the markers are built.
     */
    public void onPrepare() {
    }

    /**
     * Builds the markers and the layers.
     */
    public abstract void buildMarkers();

    /**
     * Builds the markers, calling {@link #onInit()} before and {@link #onPrepare()} after.
     */
    public final MarkerLayer init() {
        onInit();
        buildMarkers();
        onPrepare();
        return this;
    }

    /**
     * Rebuilds the markers, applies the scale to the layers and notifies the listener.
     */
    public void update() {
        // Markers and layers are rebuilt before scaling, so the scale is applied to the new
        // layers. The listener is notified last.
        buildMarkers();
        for (Scalable layer : layers) {
            layer.setWidth(scale);
        }
        listener.onDetached(this);
    }

    @Override
    public void onSuccess(RequestError error) {
        // optional
    }

    @Override
    public void onFinish() {
        // Every finished request rebuilds the markers and notifies the listener.
        update();
    }

}
