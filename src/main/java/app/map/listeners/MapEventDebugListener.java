/*
 * Turns each map view change into a debug text in the given TextView. The text lists the config
 * name, the center, the zoom, bearing and tilt, and the bounding points.
 */
package app.map.listeners;

import android.widget.TextView;

import map.listener.EmptyMapEventListener;
import app.map.overlay3.AreaItem;

import de.talnolor.data.GeoPoint;

/**
 * Overrides only onMapViewChanged; every other map event keeps the empty behaviour of the base
 * listener.
 */
public final class MapEventDebugListener extends EmptyMapEventListener {

    public final TextView textView;
    public final String configName;

    public MapEventDebugListener(TextView textView, String configName) {
        this.textView = textView;
        this.configName = configName;
    }

    @Override
    public void onMapViewChanged(AreaItem event) {
        TextView debugMapEventTextView = this.textView;

        // the bounds are joined with ", "
        StringBuilder bounds = new StringBuilder();
        // Counts points so the separator goes before every point except the first: points A, B, C
        // give "A, B, C", and an event with no points leaves "Bounds= " empty.
        int count = 0;
        for (GeoPoint point : event.getPoints()) {
            if (++count > 1) {
                bounds.append(", ");
            }
            bounds.append(point);
        }

        // Each call replaces the whole text. Lines are name, center, the tab-separated
        // zoom/bearing/tilt, then bounds.
        debugMapEventTextView.setText(
                "ConfigName= "
                        + this.configName
                        + '\n'
                        + "Center= "
                        + event.getCenter()
                        + '\n'
                        + "Zoom= "
                        + event.getZoom()
                        + '\t'
                        + "Bearing= "
                        + event.getBearing()
                        + '\t'
                        + "Tilt= "
                        + event.getTilt()
                        + '\n'
                        + "Bounds= "
                        + bounds.toString());
    }
}
