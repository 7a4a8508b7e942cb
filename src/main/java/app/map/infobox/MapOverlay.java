package app.map.infobox;

import android.content.Context;

/**
 * Interface for map overlays
 */
public interface MapOverlay<T> {
    /**
     * set the overlay data and display it to the map
     * @param screen the screen that hosts the mapview
     * @param data the data to display
     */
    void addToMap(final Context screen, T data);

    /**
     * (re)calculate the data to display
     */
    void invalidate();

    /**
     * hides this overlay from the current mapview
     */
    void remove();
}
