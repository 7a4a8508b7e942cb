/*
 * Base map item that is positioned at one geographic point.
 */
package app.map.overlay3;

import de.talnolor.data.GeoPoint;

public class PointItem extends MapItem {

    public GeoPoint point;

    public PointItem(GeoPoint point) {
        this.point = point;
    }
}
