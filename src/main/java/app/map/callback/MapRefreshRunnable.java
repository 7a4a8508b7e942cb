/*
 * Wraps a map component as a Runnable, so running it anywhere, such as on a posted queue, calls
 * refreshMap on that component.
 */
package app.map.callback;

import de.talnolor.googlemap.component.GoogleMapComponent;

public final class MapRefreshRunnable implements Runnable {
    public final GoogleMapComponent mapComponent;

    public MapRefreshRunnable(GoogleMapComponent googleMapComponent) {
        mapComponent = googleMapComponent;
    }

    @Override
    public final void run() {
        mapComponent.refreshMap();
    }
}
