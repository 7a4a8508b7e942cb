package app.map.overlay5;

import android.graphics.Canvas;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import de.talnolor.haconmap.view.MapView;

public abstract class MapOverlay {

    public boolean visible = true;
    /**
     * Whether the overlay is working (added to a map and showing its data).
     */
    public boolean active;
    /**
     * Overlays that never set a z-index sort after all others under MapOverlayList.zOrder.
     */
    public float zIndex = Float.MAX_VALUE;

    public abstract void draw(@NonNull Canvas canvas, @NonNull MapView mapView, boolean paused);

    /**
     * Draws the label of this overlay; does nothing by default.
     *
     * @param pCanvas the canvas onto which the label can be drawn
     * @param pMapView the mapview
     */
    public void drawLabel(@NonNull Canvas pCanvas, @NonNull MapView pMapView,
            boolean mapIsRotated) {
    }

    public void onAttach(@NonNull MapView pMapView) {
        // nop
    }

    public void onAdd(@NonNull MapView pMapView) {
        // nop
    }

    public void onRemove() {
        // nop
    }

    /**
     * Called when the overlay is taken off the map view.
     */
    public void onRemove(@NonNull MapView pMapView) {
        onRemove();
    }

    /**
     * Called when the overlay is discarded; nop by default.
     */
    public void onDestroy() {
        // nop
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean onTouch(@NonNull MotionEvent pEvent, @NonNull MapView pMapView) {
        return false;
    }

    /**
     * No-op by default, so deselecting plain overlays has no effect.
     */
    public void setSelected(boolean b) {

    }
}
