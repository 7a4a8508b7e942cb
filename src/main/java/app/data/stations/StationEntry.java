package app.data.stations;

import de.talnolor.data.Location;

/**
 * A stop known to the app, by its location.
 */
public class StationEntry {
    public final Location station;

    public StationEntry(Location station) {
        this.station = station;
    }

    public Location getStation() {
        return station;
    }
}
