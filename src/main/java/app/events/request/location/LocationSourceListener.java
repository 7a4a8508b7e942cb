package app.events.request.location;

import java.util.List;

import app.events.request.ConnectionCallback;
import de.talnolor.data.Location;

/**
 * Listener of a location search: told of the locations found, besides what every request
 * listener is told.
 */
public interface LocationSourceListener extends ConnectionCallback {
    void onLocationsFound(List<Location> locations);

    /** The search has ended; the locations came with onLocationsFound. */
    @Override
    default void onFinished() {
    }
}
