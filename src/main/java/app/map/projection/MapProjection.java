package app.map.projection;

import android.graphics.Point;

import de.talnolor.data.GeoPoint;

/**
 * Converts between places and screen positions of a map view.
 */
public interface MapProjection {
    Point toScreenPoint(GeoPoint geoPoint, Point point);

    GeoPoint toGeoPoint(float x, float y);

    float metersToPixels(float meters);
}
