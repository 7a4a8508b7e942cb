/*
 * Route layer for a single TransportSection that shows no markers, since buildMarkers leaves an
 * empty list. buildSections returns the section only while it is not attached. buildPolylines
 * draws stop segments when the section is visible on the map and a route line otherwise. After
 * each update, the overlay registers itself with the listener through onAttached.
 */
package app.map.overlay2;

import android.content.Context;

import app.map.overlay.MapComponentCallbacks;
import app.map.overlay.MapPolyline;
import app.push.subscription.RouteHolder;
import app.push.subscription.TransportSection;

import java.util.Vector;

public class StationOverlay extends RouteLayer {
    public TransportSection station;

    public StationOverlay(Context context, TransportSection station, MapComponentCallbacks listener) {
        super(context, listener);
        this.station = station;
    }

    @Override
    public void buildMarkers() {
        super.buildMarkers();
        markers = new Vector<>();
    }

    /**
     * Meldet das Overlay direkt nach dem Update beim Listener an.
     */
    @Override
    public void update() {
        super.update();
        if (listener != null) {
            listener.onAttached(this);
        }
    }

    @Override
    public Vector<RouteHolder> buildSections() {
        Vector<RouteHolder> routes = new Vector<>(1);


        if (!station.isAttached()) {
            routes.add(station);
        }

        return routes;
    }

    @Override
    public Vector<MapPolyline> buildPolylines() {
        Vector<MapPolyline> polylines = new Vector<>();

        if (isVisibleOnMap(station)) {
            addStopSegments(station, polylines);
        } else {
            addRouteLine(station, polylines);
        }

        return polylines;
    }
}
