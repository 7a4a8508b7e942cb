/*
 * When run, makes one overlay the only selected one: deselectAll clears every overlay and posts a
 * redraw, then the given overlay is selected. A null overlay just clears the selection.
 */
package app.map.overlay5;

import androidx.annotation.NonNull;

import de.talnolor.haconmap.view.MapView;

public class SelectOverlayRunnable implements Runnable {

    public final MapOverlayList overlays;
    public final MapView mapView;
    public final MapOverlay overlay;

    public SelectOverlayRunnable(@NonNull MapOverlayList overlayList, @NonNull MapView pMapView,
            MapOverlay overlay) {
        this.overlays = overlayList;
        this.mapView = pMapView;
        this.overlay = overlay;
    }

    @Override
    public void run() {
        overlays.deselectAll(mapView);

        if (overlay != null) {
            overlay.setSelected(true);
        }
    }
}
