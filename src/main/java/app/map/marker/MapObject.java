/*
 * Contract for map items that can drop their overlay and report the overlay currently backing
 * them.
 */
package app.map.marker;

import app.map.overlay5.MapOverlay;

public interface MapObject {
    void invalidate();

    MapOverlay getOverlay();
}
