/*
 * Pushes each location fix into the nearby-locations adapter and asks it to redraw, so the list
 * reflects the newest position.
 */
package app.map.flyout;

import c.a.position.LocationProvider;
import c.a.position.LocationSample;

public final class AdapterUpdateCallback implements LocationProvider.LocationCallback {

    public final NearbyLocationsFlyoutProvider owner;

    public AdapterUpdateCallback(NearbyLocationsFlyoutProvider owner) {
        this.owner = owner;
    }

    @Override
    public final void onLocation(LocationSample location) {
        // A null sample clears the adapter's position rather than keeping the previous one.
        owner.adapter.currentPosition = location != null ? location.getPoint() : null;
        owner.adapter.notifyDataSetChanged();
    }
}
