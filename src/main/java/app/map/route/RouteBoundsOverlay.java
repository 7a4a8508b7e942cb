/*
 * Fits a route view to a target span. It picks the zoom at which both a latitude span and a
 * longitude span fit into the map view minus padding, then derives two corner points from the
 * visible area around the current map centre. Both results go into the MapOptions held by the base
 * class: the zoom through setDefaultZoom and the corners into its points array, which is set to
 * null when the view has no size. Visible spans are measured on the view held by the map view's
 * viewHolder.
 */
package app.map.route;

import android.graphics.Rect;

import app.map.projection.MapProjection;
import app.map.projection.WebMercatorProjection;
import app.map.api.MapOptions;

import de.talnolor.data.GeoPoint;
import de.talnolor.haconmap.view.MapView;

public class RouteBoundsOverlay extends RouteOverlay {
    public int targetHeight;
    public int targetWidth;
    public int padding;

    public RouteBoundsOverlay(final GeoPoint geoPoint, final MapOptions mapOptions, final int targetHeight, final int targetWidth, final int padding) {
        super(geoPoint, mapOptions);
        this.targetHeight = targetHeight;
        this.targetWidth = targetWidth;
        this.padding = padding;
    }

    // Zoom level at which the given span fits into the given number of pixels
    public final double zoomFor(final double degreeRange, final double span, final int pixels, final int tileSize) {
        // Example: a span equal to degreeRange, tile size 256 and 1024 pixels gives log2(1024 /
        // 256) = 2.
        return Math.log(pixels / (span * tileSize / degreeRange)) / Math.log(2.0);
    }

    @Override
    public void fitToMap(final MapView mapView) {
        final MapProjection projection = mapView.projection;
        final int scaledTileSize = ((WebMercatorProjection)projection).getScaledTileSize();
        GeoPoint[] points = null;
        // 1.7010225756E8 equals twice the projection's latitude limit of 85.05112878 in millionths
        // of a degree, and 3.6E8 is 360 degrees in the same unit, so targetHeight and targetWidth
        // act as E6 spans; padding is removed from both sides.
        final int heightZoom = (int)this.zoomFor(1.7010225756E8, this.targetHeight, mapView.getHeight() - this.padding * 2, scaledTileSize);
        final int widthZoom = (int)this.zoomFor(3.6E8, this.targetWidth, mapView.getWidth() - this.padding * 2, scaledTileSize);
        // The smaller zoom wins so both spans fit; the int casts truncate toward zero and the
        // result is never below 0.
        this.route.setDefaultZoom(Math.max(Math.min(heightZoom, widthZoom), 0));
        final MapOptions route = this.route;
        if (mapView.getWidth() > 0 && mapView.getHeight() > 0) {
            final GeoPoint center = mapView.getMapCenter();

            // Latitude span of the visible area
            final MapView latitudeView = mapView.viewHolder.mapView;
            final WebMercatorProjection latitudeProjection = (WebMercatorProjection)latitudeView.projection;
            final Rect latitudeRect = latitudeView.getScreenRect(null);
            // A view wider than one world is measured only up to half the world size minus the
            // rectangle's left edge.
            int topX = latitudeRect.right - latitudeRect.left;
            final int latitudeZoom = latitudeView.getZoom();
            if (topX > latitudeProjection.getWorldSize(latitudeZoom)) {
                topX = latitudeProjection.getWorldSize(latitudeView.getZoom()) / 2 - latitudeRect.left;
            }
            int bottomX;
            double latitudeFactor;
            if (latitudeRect.bottom - latitudeRect.top > latitudeProjection.getWorldSize(latitudeView.getZoom())) {
                bottomX = -latitudeRect.left - latitudeProjection.getWorldSize(latitudeView.getZoom()) / 2;
                // When the view is taller than one world, the span is scaled by how many worlds
                // tall it is, e.g. 2 for a view two world heights tall.
                latitudeFactor = (double)(latitudeRect.bottom - latitudeRect.top) / latitudeProjection.getWorldSize(latitudeView.getZoom());
            }
            else {
                bottomX = 0;
                latitudeFactor = 1.0;
            }
            final GeoPoint top = latitudeProjection.toGeoPointAtZoom(topX, 0.0f, latitudeView.getZoom());
            final GeoPoint bottom = latitudeProjection.toGeoPointAtZoom(bottomX, latitudeRect.bottom - latitudeRect.top, latitudeView.getZoom());
            // Top latitude minus bottom latitude in E6 units, so a normal view gives a positive
            // span.
            final int latitudeSpan = (int)((top.getLatitudeE6() - bottom.getLatitudeE6()) * latitudeFactor);

            // Longitude span of the visible area
            final MapView longitudeView = mapView.viewHolder.mapView;
            final WebMercatorProjection longitudeProjection = (WebMercatorProjection)longitudeView.projection;
            final Rect longitudeRect = longitudeView.getScreenRect(null);
            int rightX = longitudeRect.right - longitudeRect.left;
            final int longitudeZoom = longitudeView.getZoom();
            double longitudeFactor;
            if (rightX > longitudeProjection.getWorldSize(longitudeZoom)) {
                final int halfWorldSize = longitudeProjection.getWorldSize(longitudeView.getZoom()) / 2;
                final int left = longitudeRect.left;
                rightX = halfWorldSize - left;
                // Mirrors the latitude case: a view wider than one world scales the longitude span
                // by its width over the world size.
                longitudeFactor = (double)(longitudeRect.right - left) / longitudeProjection.getWorldSize(longitudeView.getZoom());
            }
            else {
                longitudeFactor = 1.0;
            }
            final int leftX = longitudeRect.right - longitudeRect.left > longitudeProjection.getWorldSize(longitudeView.getZoom()) ? -longitudeRect.left - longitudeProjection.getWorldSize(longitudeView.getZoom()) / 2 : 0;
            final GeoPoint east = longitudeProjection.toGeoPointAtZoom(rightX, 0.0f, longitudeView.getZoom());
            final GeoPoint west = longitudeProjection.toGeoPointAtZoom(leftX, longitudeRect.bottom - longitudeRect.top, longitudeView.getZoom());
            final int longitudeSpan = (int)((east.getLongitudeE6() - west.getLongitudeE6()) * longitudeFactor);

            final int halfLatitudeSpan = latitudeSpan / 2;
            final int halfLongitudeSpan = longitudeSpan / 2;
            // The first point lies half a span south and east of the centre and the second half a
            // span north and west, giving opposite corners of a box the size of the visible area.
            points = new GeoPoint[] { new GeoPoint(center.getLatitudeE6() - halfLatitudeSpan, center.getLongitudeE6() + halfLongitudeSpan), new GeoPoint(center.getLatitudeE6() + halfLatitudeSpan, center.getLongitudeE6() - halfLongitudeSpan) };
        }
        // Points are null when the view has no size, while the default zoom above is still
        // updated.
        route.points = points;
    }
}
