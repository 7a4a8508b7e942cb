package core.shared.request.input;

import app.home.HomeSelectListener;

import de.talnolor.data.Location;

/**
 * Told of the location the user picked in one of a request form's input tabs (history, nearby,
 * map, ...); the request code says what the location was asked for.
 */
public interface InputCallback extends HomeSelectListener {

    /** A location was picked in an input tab; it is taken as selected. */
    default void onLocationPicked(Location location, int requestCode) {
        onLocationSelected(location, requestCode);
    }
}
