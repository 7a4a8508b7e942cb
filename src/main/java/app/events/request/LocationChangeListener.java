package app.events.request;

/**
 * Told that a location of the request changed, and where the new location came from.
 */
public interface LocationChangeListener {
    /** Where a changed location comes from: any input, or the last location of the user. */
    enum LocationSource {
        ANY, LAST_LOCATION
    }

    void onLocationChanged(LocationSource source);
}
