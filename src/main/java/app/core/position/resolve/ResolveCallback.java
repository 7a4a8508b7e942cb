package app.core.position.resolve;

import de.talnolor.data.Location;

/**
 * Receives the location a point was resolved to.
 */
public interface ResolveCallback {

    void onResolved(Location location);
}
