package app.map.overlay2;

/**
 * Holds one mutable zoom level that can be read and changed through a shared reference.
 */
public class ZoomHolder {
    public float zoom;

    public ZoomHolder(float zoom) {
        this.zoom = zoom;
    }
}
