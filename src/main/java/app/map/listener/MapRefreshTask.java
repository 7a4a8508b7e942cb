/*
 * Runs a refresh of the held map component each time the task is run, so a map redraw can be
 * handed to anything that takes a Runnable.
 */
package app.map.listener;

import de.talnolor.haconmap.component.HaconMapComponent;

public final class MapRefreshTask implements Runnable {
    public final HaconMapComponent mapComponent;

    public MapRefreshTask(final HaconMapComponent mapComponent) {
        this.mapComponent = mapComponent;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.mapComponent.refreshMap();
    }
}
