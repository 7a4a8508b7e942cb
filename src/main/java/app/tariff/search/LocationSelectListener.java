package app.tariff.search;

import app.core.Navigator;
import app.location.search.HomeSelectListener;
import app.ui.base.BaseFragment;

import de.talnolor.data.Location;

import h.p.r;

import l.n.b.Intrinsics;

/**
 * Writes the picked location into the start or target holder it was given, then returns to the
 * search screen, where the field's observer updates the text.
 */
public final class LocationSelectListener implements HomeSelectListener {
    public final r<Location> locationTarget;
    public final BaseFragment backScreen;
    public final Navigator viewNavigation;

    public LocationSelectListener(Navigator viewNavigation, BaseFragment backScreen,
            r<Location> location) {
        Intrinsics.d(viewNavigation, "viewNavigation");
        Intrinsics.d(backScreen, "backScreen");
        Intrinsics.d(location, "location");
        this.viewNavigation = viewNavigation;
        this.backScreen = backScreen;
        this.locationTarget = location;
    }

    @Override
    public void onLocationSelected(Location location, int i) {
        // The int argument is not used.
        locationTarget.j(location);
        viewNavigation.navigateTo(backScreen, backScreen, 7);
    }
}
