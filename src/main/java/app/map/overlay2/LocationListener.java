/*
 * Single-method callback; LocationOverlay implements onUpdate by re-running onPrepare.
 */
package app.map.overlay2;

public interface LocationListener {
    void onUpdate();
}
