/*
 * Map item that keeps a location and is positioned at that location's point.
 */
package app.map.overlay3;

import de.talnolor.data.Location;

public class LocationItem extends PointItem {

    public Location location;

    public LocationItem(Location location) {
        super(location.getPoint());
        this.location = location;
    }
}
