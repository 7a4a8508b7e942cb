/*
 * Inflates the location header into a view stub and binds a station view model for the given
 * location to its location view. It then asks the location service for a fresh position, at most
 * once every 90 seconds across all headers, using the shared RefreshingLoader timestamp. Finally
 * it runs a location task whose callback writes the result into the view model.
 */
package app.tariff;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;

import app.util.AppUtils;
import c.a.position.LocationProvider;
import app.core.position.request.RequestFactory;
import app.connection.summary.StationInfoBase;
import app.common.RefreshingLoader;

import de.talnolor.android.R;
import de.talnolor.data.Location;
import de.talnolor.ui.view.LocationView;

public final class LocationHeaderHolder extends HeaderStubBinder {
    public final Context context;
    public final Location location;

    public LocationHeaderHolder(final Context context, final Location location) {
        super();
        this.context = context;
        this.location = location;
    }

    @Override
    public void bindHeader(final ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.haf_tariff_header_location);
        final View inflate = viewStub.inflate();
        final LocationView locationView = inflate.findViewById(de.talnolor.common.R.id.location_head);
        if (locationView != null) {
            final StationInfoBase stationInfoBase = new StationInfoBase(context, location);
            locationView.setViewModel(stationInfoBase);
            final LocationProvider locationService = AppUtils.getLocationService(context);
            final LocationLoadCallback locationListener = new LocationLoadCallback(stationInfoBase, locationView);
            final long currentTimeMillis = System.currentTimeMillis();
            // request a new location at most every 90 seconds
            if (RefreshingLoader.lastRefreshTime + 90000L < currentTimeMillis) {
                locationService.requestLocation(RequestFactory.create());
                RefreshingLoader.lastRefreshTime = currentTimeMillis;
            }
            // The location task runs on every bind, whether or not the throttle above allowed a
            // new request.
            locationService.createLocationTask(locationListener).run();
        }
    }
}
