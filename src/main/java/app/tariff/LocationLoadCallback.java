/*
 * Location callback that stores each non-null sample's point in the station view model and then
 * redraws the bound location view; null samples leave both untouched.
 */
package app.tariff;

import c.a.position.LocationProvider;
import c.a.position.LocationSample;
import app.connection.summary.StationInfo;
import app.connection.summary.StationInfoBase;

import de.talnolor.ui.view.LocationView;

public final class LocationLoadCallback implements LocationProvider.LocationCallback {
    public final StationInfoBase stationInfo;
    public final LocationView view;

    public LocationLoadCallback(final StationInfoBase stationInfo, final LocationView view) {
        this.stationInfo = stationInfo;
        this.view = view;
    }

    @Override
    public final void onLocation(final LocationSample locationSample) {
        if (locationSample != null) {
            final StationInfo stationInfoBase = stationInfo;
            // The view was given this same view model, so refreshView renders the point just
            // written.
            stationInfoBase.geoPoint = locationSample.getPoint();
            view.refreshView();
        }
    }
}
