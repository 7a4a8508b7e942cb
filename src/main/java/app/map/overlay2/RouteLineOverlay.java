/*
 * Map layer for one Part. onInit loads the Part's Journey into trip, and buildMarkers,
 * buildSections and buildPolylines then turn that journey into markers, route holders and
 * polylines for RouteLayer. trip is null until onInit has run, so the build methods depend on
 * being called after it. Markers come first from the geometry sections' line-colour info and then
 * from the stops. The first stop is anchored START and the last is drawn as a filled DESTINATION
 * dot. Polylines follow the route geometry in real-graph mode when the stops are attached;
 * otherwise they run straight through the stop locations.
 */
package app.map.overlay2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.common.ProductIcon;
import app.common.WalkProduct;
import app.map.overlay.MapComponentCallbacks;
import app.map.overlay.MapMarker;
import app.map.overlay.MapPolyline;
import app.map.overlay.MarkerAnchorType;
import app.push.subscription.Icon;
import app.push.subscription.Journey;
import app.push.subscription.Part;
import app.push.subscription.RouteHolder;
import app.push.subscription.SectionGeometry;
import app.push.subscription.Stopover;

import de.talnolor.app.MainConfig;
import de.talnolor.data.GeoPoint;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.data.Location;
import de.talnolor.android.R;

import java.util.ArrayList;
import java.util.Vector;

public class RouteLineOverlay extends RouteLayer {
    public Part connection;
    public Journey trip;
    /**
     * When true, buildMarkers adds no stop markers, and the flag is also passed on to
     * addPolylines.
     */
    public boolean skipStops;

    public RouteLineOverlay(Context context, Part connection, MapComponentCallbacks listener, boolean skipStops) {
        super(context, listener);
        this.connection = connection;

        this.skipStops = skipStops;
    }

    @Override
    public void onInit() {
        super.onInit();
        trip = connection.getAllStops();
    }

    @Override
    public void buildMarkers() {
        super.buildMarkers();
        this.markers = new Vector<>();
        // i is raised to 1 when the first geometry section gets a marker, so the stop loop below
        // then skips stop 0.
        int i = 0;
        if (trip.getRoute() != null) {
            Vector<SectionGeometry> sections = trip.getRoute().getSections();
            for (int sec = 0; sec < sections.size(); sec++) {
                SectionGeometry geometry = sections.get(sec);
                Location location = geometry.getLocation(0);
                if (geometry.info == null || geometry.info.getLineColorInfo() == null || location == null)
                    continue;

                Icon icon = geometry.info.getLineColorInfo();
                Bitmap locationMarker = createLocationMarker(new ProductIcon(context, icon).getMapDrawableId());
                // sec + i is 0 only for section 0, before i is raised, so only that marker is
                // anchored START. Example: three usable sections give START, NORMAL, NORMAL.
                MapMarker marker = new MapMarker(location, locationMarker, (sec + i == 0 ? MarkerAnchorType.START : MarkerAnchorType.NORMAL));
                marker.setZIndex(geometry.info.getLineColorInfo().getZIndex());
                markers.add(marker);
                if (sec == 0) {
                    // the first stop already has a marker from the geometry
                    i++;
                }
            }
        }

        // Starts at stop 1 if a geometry marker already covers the start, otherwise at stop 0.
        // With a single stop, the i == 0 branch wins, so that stop becomes START rather than
        // DESTINATION.
        for (; i < trip.getNumberOfStops(); i++) {
            int segColor = new ProductIcon(context, connection).getColor();
            Bitmap stopoverMarker = createStopoverMarker(segColor);
            MarkerAnchorType anchorType = MarkerAnchorType.STOPOVER;
            if (i == 0) {
                int locationMarkerDrawableRes = new ProductIcon(context, connection).getMapDrawableId();
                stopoverMarker = createLocationMarker(locationMarkerDrawableRes);
                anchorType = MarkerAnchorType.START;
            } else if (i == trip.getNumberOfStops() - 1) {
                // The destination is a filled circle in the segment colour, drawn centred on a
                // square bitmap as wide as the target-dot diameter.
                int circleSize = context.getResources().getDimensionPixelSize(R.dimen.haf_map_marker_target_dot_diameter);
                stopoverMarker = Bitmap.createBitmap(context.getResources().getDisplayMetrics(), circleSize, circleSize, Bitmap.Config.ARGB_8888);
                Paint paint = new Paint();
                paint.setColor(segColor);
                paint.setStyle(Paint.Style.FILL);

                Canvas c = new Canvas(stopoverMarker);
                c.drawCircle(c.getWidth() / 2.0f, c.getHeight() / 2.0f, circleSize / 2.0f, paint);
                anchorType = MarkerAnchorType.DESTINATION;
            }

            Stopover loc = trip.getStop(i);
            if (!skipStops) {
                // When the hide-stops option is on, a stop is shown only if its departure time or
                // arrival delay is above zero.
                if (!MainConfig.instance2.isHideStopsWithNoTimes() || loc.getDepartureTime() > 0 || loc.getArrivalDelay() > 0) {
                    markers.add(new MapMarker(loc.getLocation(), stopoverMarker, anchorType));
                }
            }
        }
    }

    @Override
    public Vector<RouteHolder> buildSections() {
        Vector<RouteHolder> routes = new Vector<>();

        // Returns the trip only when it is not attached and real-graph mode is on; otherwise the
        // list is empty.
        if (!trip.isAttached() && MainConfig.instance2.isRealGraphEnabled()) {
            routes.add(trip);
        }

        return routes;
    }

    @Override
    public Vector<MapPolyline> buildPolylines() {
        Vector<MapPolyline> segments = new Vector<>();
        // Attached stops in real-graph mode use the route's geometry sections. Otherwise a single
        // polyline is drawn through every stop location in order.
        boolean useRoutePoints = connection.getAllStops().isAttached() && MainConfig.instance2.isRealGraphEnabled();

        if (useRoutePoints) {
            ensureSegmentData(new WalkProduct(context, connection, connection.getOrigin()), TalnolorDataTypes.LineStyle.SOLID, connection.getAllStops().getRoute().getSections());
            addPolylines(connection.getAllStops().getRoute().getSections(), segments, skipStops);
        } else {
            ArrayList<GeoPoint> locations = new ArrayList<>();
            Journey status = connection.getAllStops();
            for (int i = 0; i < status.getNumberOfStops(); i++) {
                Location location = status.getStop(i).getLocation();
                locations.add(new GeoPoint(location));
            }
            ProductIcon pi = new ProductIcon(context, connection);
            // The value of getProductId is used as the background colour. When it is 0, or the
            // MAP_LINEBACKGROUND_FROM_RESOURCE flag is set, lineBackgroundColor is used instead.
            int bgColor = pi.getProductId();

            boolean useLineResourceColor = MainConfig.instance2.getBoolean("MAP_LINEBACKGROUND_FROM_RESOURCE", false);
            if (bgColor == 0 || useLineResourceColor)
                bgColor = this.lineBackgroundColor;

            int fgColor = pi.getColor();

            segments.add(new MapPolyline(locations, bgColor, fgColor));
        }

        return segments;
    }

}
