package app.map.overlay.event;

import app.map.overlay.viewport.Viewport;

/**
 * Receives the viewport that a tap on the map selected.
 */
public interface MapCallback {
    void onViewportSelected(Viewport viewport);
}
