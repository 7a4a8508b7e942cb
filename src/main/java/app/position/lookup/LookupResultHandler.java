package app.position.lookup;

import de.talnolor.data.Location;

/**
 * Receives the location a reverse lookup found at a point, together with the listener the lookup
 * was made for.
 */
public abstract class LookupResultHandler {

    public final Object listener;

    public LookupResultHandler(Object listener) {
        this.listener = listener;
    }

    /** Called on the main thread; location is null when nothing was found. */
    public abstract void onResult(Object listener, Location location);
}
