/*
 * Receives one position result from the location provider. It copies the result's point into the
 * entry view model and redraws the location view of the observer that created it.
 */
package app.fenlaza;

import app.location.lines.LocationLinesViewModel;
import c.a.position.LocationProvider;
import c.a.position.LocationSample;

/**
 * Stores a received position in the entry and refreshes the location view.
 */
public class LocationLoadCallback implements LocationProvider.LocationCallback {
    public final LocationLinesViewModel entry;
    public final LocationViewObserver observer;

    public LocationLoadCallback(LocationViewObserver observer, LocationLinesViewModel entry) {
        this.observer = observer;
        this.entry = entry;
    }

    @Override
    public void onLocation(LocationSample sample) {
        // A null sample keeps the previous point, but the view is still refreshed.
        if (sample != null) {
            entry.geoPoint = sample.getPoint();
        }
        observer.locationView.refresh();
    }
}
