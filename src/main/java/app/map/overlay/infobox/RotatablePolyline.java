package app.map.overlay.infobox;

import app.map.infobox.Rotatable;

/**
 * A map line whose rotation (the z-order it is drawn at) can be read.
 */
public interface RotatablePolyline extends Rotatable {
}
