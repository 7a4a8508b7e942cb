/*
 * Binds each new entry to the location view and starts a position lookup for it. A new location
 * request is issued at most once per 90 seconds, tracked in the static timestamp on
 * RefreshingLoader that all instances share. A location task runs on every change, and its
 * LocationLoadCallback stores the point in the entry and refreshes the view.
 */
package app.fenlaza;

import androidx.lifecycle.Observer;

import app.common.RefreshingLoader;
import app.location.lines.LocationLinesViewModel;
import c.a.position.LocationProvider;
import app.core.position.request.RequestFactory;
import app.util.AppUtils;

import de.talnolor.ui.view.LocationView;

public class LocationViewObserver implements Observer<LocationLinesViewModel> {
    public final StationTableOverviewFragment fragment;
    public final LocationView locationView;

    public LocationViewObserver(StationTableOverviewFragment fragment, LocationView locationView) {
        this.fragment = fragment;
        this.locationView = locationView;
    }

    @Override
    public void onChanged(LocationLinesViewModel location) {
        // A null entry is ignored: nothing is bound and no lookup starts.
        if (location != null) {
            this.locationView.setViewModel(location);
            LocationProvider provider = AppUtils.getLocationService(fragment.getContext());
            LocationLoadCallback callback = new LocationLoadCallback(this, location);
            long currentTimeMillis = System.currentTimeMillis();
            // A new request is started only if the last one is older than 90 seconds
            if (RefreshingLoader.lastRefreshTime + 90000L < currentTimeMillis) {
                provider.requestLocation(RequestFactory.create());
                // The timestamp moves only when a request is made. With a last time of 100000 ms,
                // the next request waits until the current time exceeds 190000.
                RefreshingLoader.lastRefreshTime = currentTimeMillis;
            }
            // Runs on every call, even when no new request was issued above.
            provider.createLocationTask(callback).run();
        }
    }
}
