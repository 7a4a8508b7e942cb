/*
 * Handles a location picked in the location search: it stores the location into the LiveData it
 * was given and navigates back to the screen it came from.
 */
package app.tariff.search;

import app.core.Navigator;
import app.home.HomeSelectListener;
import app.ui.base.BaseFragment;

import de.talnolor.data.Location;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.internal.Intrinsics;
import app.core.TalnolorBaseActivity;

public final class LocationSelectListener implements HomeSelectListener {
    public final MutableLiveData<Location> locationTarget;
    public final BaseFragment backScreen;
    public final Navigator viewNavigation;

    public LocationSelectListener(Navigator viewNavigation, BaseFragment backScreen,
            MutableLiveData<Location> location) {
        Intrinsics.checkNotNullParameter(viewNavigation, "viewNavigation");
        Intrinsics.checkNotNullParameter(backScreen, "backScreen");
        Intrinsics.checkNotNullParameter(location, "location");
        this.viewNavigation = viewNavigation;
        this.backScreen = backScreen;
        this.locationTarget = location;
    }

    @Override
    public void onLocationSelected(Location location, int i) {
        // postValue delivers the location asynchronously, so observers of the start or target
        // field may update after the navigation call. The int argument is ignored.
        locationTarget.postValue(location);
        // backScreen is passed as both the destination and the current screen, using forward mode.
        viewNavigation.navigateTo(backScreen, backScreen, TalnolorBaseActivity.MODE_FORWARD);
    }
}
