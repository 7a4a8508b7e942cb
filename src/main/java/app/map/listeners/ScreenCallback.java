package app.map.listeners;

import app.common.ListenerList;
import map.listener.MapSelectionListener;
import app.map.overlay3.LifecycleItem;

import de.talnolor.maps.screen.BasicMapScreen;

/**
 * Passes an overlay to each map listener of a screen.
 */
public class ScreenCallback implements ListenerList.Callback {
    public final BasicMapScreen screen;
    public final LifecycleItem overlay;

    /**
     * create a ListenerList.Callback for a certain mapscreen and overlay
     *
     * @param screen of the map listeners
     * @param overlay passed to each listener
     */
    public ScreenCallback(BasicMapScreen screen, LifecycleItem overlay) {
        this.screen = screen;
        this.overlay = overlay;
    }

    /**
     * Every list entry must be a MapSelectionListener, or the cast throws ClassCastException; each
     * receives the same overlay.
     */
    @Override
    public void invoke(Object o) {
        ((MapSelectionListener) o).onMapEvent(overlay);
    }

}
