/*
 * On a station change, refreshes the tablet map when debugging is enabled. Otherwise it reloads
 * the fragment's lines and products for the fragment's current location, not the emitted one.
 */
package app.location.lines;

import app.common.AppUtils;

import de.talnolor.data.Location;

import androidx.lifecycle.Observer;

public class StationChangeHandler implements Observer {

    public final LocationInfoFragment fragment;

    public StationChangeHandler(LocationInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object o) {

        Location location = (Location) o;

        if (AppUtils.debugEnabled) {
            fragment.getTabletMapHost().refresh();
        } else {
            fragment.reloadLines(fragment.currentLocation);
            fragment.reloadProducts(fragment.currentLocation);
        }

    }

}
