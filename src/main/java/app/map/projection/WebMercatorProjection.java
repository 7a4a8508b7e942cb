/*
 * Converts between geographic points and pixels with the spherical Web Mercator formulas. The
 * world size is the density-scaled tile size shifted left by the zoom level. Screen conversions
 * read the map view's centre, size and screen rectangle at call time, so they return null until
 * the view has a width and height. Latitudes are clamped to plus or minus 85.05112878 and
 * longitudes to plus or minus 180 before projecting.
 */
package app.map.projection;

import android.graphics.Point;
import android.graphics.Rect;

import de.talnolor.data.GeoPoint;
import de.talnolor.haconmap.view.MapView;

public class WebMercatorProjection implements MapProjection {
    public final MapView mapView;
    /**
     * Base tile edge before scaling by screen density in getScaledTileSize.
     */
    public int tileSize = 256;
    /**
     * Reused buffer for the screen rectangle; each call overwrites it.
     */
    public Rect bounds = new Rect();

    public WebMercatorProjection(final MapView mapView) {
        this.mapView = mapView;
    }

    public final double clamp(final double value, final double minValue, final double maxValue) {
        return Math.min(Math.max(value, minValue), maxValue);
    }

    public GeoPoint toGeoPoint(final float x, final float y) {
        return toGeoPointAtZoom(x, y, getZoomLevel());
    }

    // Inverse Web Mercator projection of a screen position at the given zoom level
    public GeoPoint toGeoPointAtZoom(final float x, final float y, final int zoom) {
        if (this.mapView.getWidth() > 0 && this.mapView.getHeight() > 0) {
            this.mapView.getScreenRect(this.bounds);
            // This holds half the world size; adding it to the rectangle's left and top treats the
            // rectangle as relative to the world centre and gives pixels from the world's top-left
            // corner.
            final int worldSize = getWorldSize(zoom) / 2;
            final Rect bounds = this.bounds;
            final double originX = bounds.left + worldSize;
            final double originY = bounds.top + worldSize;
            // Example: when originX + x and originY + y both equal half the world size, longitude
            // is (0.5 - 0.5) * 360 = 0 and latitude is 90 - atan(1) * 360 / pi = 0.
            return new GeoPoint((90.0 - Math.atan(Math.exp(-(0.5 - (originY + y) / getWorldSize(zoom)) * 6.283185307179586)) * 360.0 / 3.141592653589793), ((originX + x) / getWorldSize(zoom) - 0.5) * 360.0);
        }
        return null;
    }

    public int getWorldSize(final int zoom) {
        // Example: a tile size of 256 at zoom 3 gives 2048. The int shift stays positive only
        // while tile size times 2^zoom is below 2^31, which for 256 means up to zoom 22.
        return getScaledTileSize() << zoom;
    }

    public int getScaledTileSize() {
        // Rounds to the nearest pixel: density 1.5 gives 384.5, truncated to 384, and density
        // 2.625 gives 672.
        return (int)(this.tileSize * this.mapView.getContext().getResources().getDisplayMetrics().density + 0.5);
    }

    public int getZoomLevel() {
        return this.mapView.getZoomLevel(false);
    }

    public final double latitudeToPixelY(final double latitude, final int zoom) {
        final double sin = Math.sin(this.clamp(latitude, -85.05112878, 85.05112878) * 0.017453292519943295);
        // Example: latitude 0 gives sin 0 and log 1 = 0, so y is half the world size; the clamp
        // keeps the log finite near the poles.
        return (0.5 - Math.log((sin + 1.0) / (1.0 - sin)) / 12.566370614359172) * this.getWorldSize(zoom);
    }

    public final double longitudeToPixelX(final double longitude, final int zoom) {
        // Example: longitude 0 maps to half the world size and 180 to the full world size.
        return (this.clamp(longitude, -180.0, 180.0) + 180.0) / 360.0 * this.getWorldSize(zoom);
    }

    public float metersToPixels(final float meters) {
        final double latitude = this.mapView.getMapCenter().getLatitudeE6() / 1000000.0;
        final int zoomLevel = this.getZoomLevel();
        // Divides by the metres covered by one pixel at the centre latitude; that distance shrinks
        // with the cosine of the latitude and halves with each zoom level.
        return meters / (float)(Math.cos(this.clamp(latitude, -85.05112878, 85.05112878) * 3.141592653589793 / 180.0) * 4.007501668557849E7 / this.getWorldSize(zoomLevel));
    }

    public Point toScreenPoint(final GeoPoint geoPoint, Point point) {
        if (this.mapView.getWidth() > 0 && this.mapView.getHeight() > 0) {
            if (point == null) {
                point = new Point();
            }
            final GeoPoint center = this.mapView.getMapCenter();
            // World-pixel position of the view's top-left corner: the centre's pixel minus half
            // the view size.
            final double originX = this.longitudeToPixelX(center.getLongitudeE6() / 1000000.0, this.getZoomLevel()) - (this.mapView.getWidth() >> 1);
            final double originY = this.latitudeToPixelY(center.getLatitudeE6() / 1000000.0, this.getZoomLevel()) - (this.mapView.getHeight() >> 1);
            // Example: the map centre itself lands at half the view width and height; results are
            // truncated to int.
            point.x = (int)(this.longitudeToPixelX(geoPoint.getLongitudeE6() / 1000000.0, this.getZoomLevel()) - originX);
            point.y = (int)(this.latitudeToPixelY(geoPoint.getLatitudeE6() / 1000000.0, this.getZoomLevel()) - originY);
            return point;
        }
        return null;
    }

    public Point toCenteredPoint(final GeoPoint geoPoint, final Point point, final int zoom) {
        final Point point2 = new Point();
        point2.x = (int)this.longitudeToPixelX(geoPoint.getLongitudeE6() / 1000000.0, zoom);
        point2.y = (int)this.latitudeToPixelY(geoPoint.getLatitudeE6() / 1000000.0, zoom);
        // Moves the origin from the world's top-left corner to its centre, so latitude 0 and
        // longitude 0 map to 0, 0; a new Point is always returned.
        final int offset = -this.getWorldSize(zoom) / 2;
        point2.offset(offset, offset);
        return point2;
    }
}
