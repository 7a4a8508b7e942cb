package app.home;

import de.talnolor.data.Location;

/**
 * Told of the location the user picked (in a search, on the map, from a list, by position); the
 * request code says what the location was asked for.
 */
public interface HomeSelectListener {
    void onLocationSelected(Location location, int requestCode);
}
