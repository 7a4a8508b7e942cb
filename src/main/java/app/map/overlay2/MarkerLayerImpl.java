package app.map.overlay2;

import android.content.Context;

import app.map.overlay.MapComponentCallbacks;
import app.map.overlay.MapMarker;

import java.util.Vector;

/**
 * Builds markers as a fresh copy of the initial markers, or as an empty vector when there are
 * none. The layers vector is always empty, so the scaling loop in update does nothing.
 */
public class MarkerLayerImpl extends MarkerLayer {
    public Vector<MapMarker> initialMarkers;

    public MarkerLayerImpl(Context context, Vector<MapMarker> initialMarkers, MapComponentCallbacks cb) {
        super(context, cb);
        this.initialMarkers = initialMarkers;
    }

    @Override
    public void buildMarkers() {
        this.layers = new Vector<>();
        if (this.initialMarkers != null) {
            // Copying here means later changes to initialMarkers only show up after the next
            // build.
            this.markers = new Vector<MapMarker>(initialMarkers);
        } else {
            this.markers = new Vector<MapMarker>();
        }
    }
}
