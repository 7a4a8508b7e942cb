package app.map.overlay3;

import app.push.subscription.Navigable;

public class StopItem extends PointItem {

    public Navigable stop;

    public StopItem(Navigable stop) {
        // The point is taken for the current time, once, when the item is created.
        super(stop.getPointAt(System.currentTimeMillis(), null, true));
        this.stop = stop;
    }
}
