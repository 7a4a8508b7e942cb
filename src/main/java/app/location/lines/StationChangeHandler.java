package app.location.lines;

import app.common.AppUtils;

import de.talnolor.data.Location;

import h.p.s;

public class StationChangeHandler implements s {

    public final FenlaZaFragment fragment;

    public StationChangeHandler(FenlaZaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(Object o) {

        Location location = (Location) o;

        // In debug mode only the map is refreshed. Otherwise lines and products reload for the
        // fragment's current location, not the value received here.
        if (AppUtils.debugEnabled) {
            fragment.getTabletMapHost().refresh();
        } else {
            fragment.reloadLines(fragment.currentLocation);
            fragment.reloadProducts(fragment.currentLocation);
        }

    }

}
