/*
 * Map item for a navigable object, placed at its position for the time of creation.
 */
package app.map.overlay3;

import app.push.subscription.Navigable;

public class StopItem extends PointItem {

    public Navigable vehicle;

    public StopItem(Navigable vehicle) {
        // The position is taken once from the current system time and is not refreshed later.
        super(vehicle.getPointAt(System.currentTimeMillis(), null, true));
        this.vehicle = vehicle;
    }
}
