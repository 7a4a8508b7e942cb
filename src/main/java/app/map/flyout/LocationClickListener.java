/*
 * Binds one location to a row of the location list, and a click passes that location to the view
 * holder's onClick callback.
 */
package app.map.flyout;

import android.view.View;

import de.talnolor.data.GeoPoint;
import de.talnolor.data.Location;

public final class LocationClickListener implements View.OnClickListener {

    public final LocationListAdapter.LocationViewHolder owner;
    public final Location location;

    public LocationClickListener(LocationListAdapter.LocationViewHolder owner, Location location, GeoPoint currentLocation) {
        this.owner = owner;
        this.location = location;
    }

    @Override
    public final void onClick(View v) {
        // getOnClick() is read at click time, so the holder's current callback is used.
        owner.getOnClick().invoke(location);
    }
}
