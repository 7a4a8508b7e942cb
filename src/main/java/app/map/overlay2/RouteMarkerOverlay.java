/*
 * Turns a Connection of legs into map content for RouteLayer. buildMarkers walks the legs and,
 * because isLocationMarkerOnTop is true here, adds a location marker at the start of each leg.
 * That marker comes from the leg's geometry sections or, failing that, from its departure stop. It
 * also adds stopover markers for ExtendedSections, TRAFFIC markers for a TransportSection's extra
 * locations, and finally a destination marker at the last leg's arrival stop. Along the way it
 * records the start and end marker heights that getCenterOffset halves, so getCenterOffset returns
 * null until buildMarkers has set them. buildSections and buildPolylines decide, leg by leg,
 * between route holders, stop segments and plain route lines.
 */
package app.map.overlay2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import app.map.overlay.MapComponentCallbacks;
import app.map.overlay.MapMarker;
import app.map.overlay.MapPolyline;
import app.map.overlay.MarkerAnchorType;
import app.common.BitmapUtils;
import app.common.AppUtils;
import app.common.LocationMarkerIcon;
import app.common.ProductIcon;
import app.connection.json.JsonConnection;
import app.push.subscription.Connection;
import app.push.subscription.ExtendedSection;
import app.push.subscription.Icon;
import app.push.subscription.Leg;
import app.push.subscription.Journey;
import app.push.subscription.RouteHolder;
import app.push.subscription.SectionGeometry;
import app.push.subscription.Stopover;
import app.push.subscription.StyleBase;
import app.push.subscription.TransportSection;
import app.push.subscription.walk.WalkRoute;

import de.talnolor.app.MainConfig;
import de.talnolor.data.Location;
import de.talnolor.android.R;

import java.util.Vector;

/**
 * Darstellung eines Routen-Objekts auf der Karte.
 * erzeugt Ziel-, Start- und Segmentmarker
 */
public class RouteMarkerOverlay extends RouteLayer {

    /**
     * Pixelhöhe des Startpunkt Bildes
     */
    public Integer startMarkerHeight;

    /**
     * Pixelhöhe des Zielpunkt Bildes
     */
    public Integer endMarkerHeight;

    /**
     * The legs indexed by getSection(0 .. getSectionCount() - 1) drive every build method below.
     */
    public Connection route;

    public RouteMarkerOverlay(Context context, Connection route, MapComponentCallbacks listener) {
        super(context, listener);
        this.route = route;
    }

    /**
     * Legs are matched by reference. The first leg gets half the start marker height and the last
     * leg half the end marker height. A leg that is both gets half the larger value if both are
     * set, otherwise half the end height, which may be null. Other legs get null. Example: heights
     * 40 and 30 on a one-leg route give 20; an odd height such as 41 gives 20 by integer division.
     */
    public Integer getCenterOffset(Leg section) {
        Integer offset = null;
        Integer startOffset = null;
        Integer endOffset = null;
        Leg sectionFirst = route.getSection(0);
        if(section == sectionFirst) {
            startOffset = startMarkerHeight;
            offset = startOffset;
        }
        Leg sectionLast = route.getSection(route.getSectionCount() - 1);
        if(section == sectionLast) {
            endOffset = endMarkerHeight;
            offset = endOffset;
        }

        if(startOffset != null && endOffset != null) {
            offset = Math.max(startOffset, endOffset);
        }

        if(offset != null) {
            return offset / 2;
        }
        return null;
    }

    @Override
    public void buildMarkers() {
        super.buildMarkers();
        // This diameter is used only to scale the TRAFFIC location icons further down.
        int locationImageDiameter = context.getResources().getDimensionPixelSize(R.dimen.haf_map_marker_change_diameter);
        Vector<MapMarker> markers = new Vector<>();

        for (int i = 0; i < route.getSectionCount(); i++) {
            Leg section = route.getSection(i);

            boolean addMarkerOfFirstSection = false;

            if (isLocationMarkerOnTop() && section.getRoute() != null) {
                Vector<SectionGeometry> sections = section.getRoute().getSections();
                for (int sec = 0; sec < sections.size(); sec++) {
                    SectionGeometry geometry = sections.get(sec);
                    Location location = geometry.getLocation(0);
                    if (location == null || geometry.info == null || geometry.info.getLineColorInfo() == null)
                        continue;

                    Icon icon = geometry.info.getLineColorInfo();
                    // Passing sec + i makes index 0 occur only for the first geometry of the first
                    // leg; that is the bitmap whose height becomes startMarkerHeight.
                    Bitmap locationMarker = createMarkerBitmap(new ProductIcon(context, icon).getMapDrawableId(), sec + i);

                    MapMarker marker = new MapMarker(location, locationMarker, (sec + i == 0 ? MarkerAnchorType.START : MarkerAnchorType.NORMAL));
                    marker.setZIndex(geometry.info.getLineColorInfo().getZIndex());
                    marker.priority = 4000;
                    markers.add(marker);

                    if (sec == 0) {
                        // a marker was added for the first geometry of this leg
                        addMarkerOfFirstSection = true;
                    }
                }
            }

            // The departure-stop marker is used when section 0 of the leg's geometry produced no
            // marker: the leg has no route, or that section lacks a location or colour info. This
            // applies even if later sections did produce markers.
            if(isLocationMarkerOnTop() && !addMarkerOfFirstSection) {
                // add location marker at the departure stop, without geometry
                Location location = section.getDepartureStop().getLocation();
                // Index i is 0 only for the first leg, so only there does createMarkerBitmap
                // record startMarkerHeight. A drawable id of 0 gives a null bitmap.
                Bitmap locationMarker = createMarkerBitmap(new ProductIcon(context, section).getMapDrawableId(), i);
                MarkerAnchorType markerType = (i == 0 ? MarkerAnchorType.START : MarkerAnchorType.NORMAL);
                MapMarker marker = new MapMarker(location, locationMarker, markerType);
                marker.priority = 4000;
                markers.add(marker);
            }

            if (section instanceof ExtendedSection) {
                Journey status = (ExtendedSection) section;

                // Only inner stops are marked: j runs from 1 to count - 2, so for example 5 stops
                // give markers for stops 1, 2 and 3.
                for (int j = 1; j < status.getNumberOfStops() - 1; j++) {
                    Stopover loc = status.getStop(j);
                    if (!MainConfig.instance2.isHideStopsWithNoTimes() || loc.getDepartureTime() > 0 || loc.getArrivalDelay() > 0) {
                        Location stop = loc.getLocation();
                        int segColor = getLineWidth(section);
                        Bitmap stopoverMarker = createStopoverMarker(segColor);
                        MapMarker stopMarker = new MapMarker(stop, stopoverMarker, MarkerAnchorType.STOPOVER);
                        markers.add(stopMarker);
                    }
                }
            } else if (section instanceof TransportSection) {
                TransportSection trip = (TransportSection) section;
                if(trip.getStops2() != null) {
                    // Each location gets its own icon, scaled to the change-marker diameter and
                    // anchored as TRAFFIC.
                    for (Location location : trip.getStops2().vectorLocations) {
                        LocationMarkerIcon lmi = new LocationMarkerIcon(context, location);
                        Bitmap locMarkerBitmap = BitmapUtils.scaleBitmap(context, lmi.getBitmap(), locationImageDiameter);
                        MapMarker marker = new MapMarker(location, locMarkerBitmap, MarkerAnchorType.TRAFFIC);
                        marker.priority = 4000;
                        markers.add(marker);
                    }
                }
            }
        }

        if (showDestinationMarker()) {
            Bitmap bitmap = null;
            int drawableRes = 0;
            int drawableSize = 0;

            // The flag picks between the product marker at start-marker size and the target marker
            // at target size.
            if (MainConfig.instance2.getBoolean("MAP_ROUTE_SHOW_LOCATION_MARKER_ON_TOP", false)) {
                drawableRes = AppUtils.getThemeResourceId(context, R.attr.mapProdMarkerB);
                drawableSize = context.getResources().getDimensionPixelSize(R.dimen.haf_map_marker_start_marker_diameter);
            } else {
                drawableRes = AppUtils.getThemeResourceId(context, R.attr.mapLocationMarkerTarget);
                drawableSize = context.getResources().getDimensionPixelSize(R.dimen.haf_map_marker_target_diameter);
            }

            // If the theme attribute resolves to 0, bitmap stays null, but the destination marker
            // is still added below with no icon.
            if (drawableRes != 0) {
                bitmap = BitmapUtils.loadScaledBitmapResource(context, drawableRes, drawableSize);
            }

            if (bitmap != null) {
                // The height is stored for getCenterOffset. DST_OVER paints the dot in the last
                // leg's colour behind the pixels the drawable already has, so the dot shows only
                // where the bitmap is transparent.
                endMarkerHeight = bitmap.getHeight();
                Leg section = route.getSection(route.getSectionCount() - 1);

                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setColor(new ProductIcon(context, section).getColor());
                paint.setStyle(Paint.Style.FILL);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
                canvas.drawCircle(canvas.getWidth() / 2f, canvas.getHeight() / 2f, context.getResources().getDimensionPixelSize(R.dimen.haf_map_marker_target_dot_diameter) / 2f, paint);
            }

            Location arrival = route.getSection(route.getSectionCount() - 1).getArrivalStop().getLocation();
            MapMarker marker = new MapMarker(arrival, bitmap, MarkerAnchorType.DESTINATION);
            marker.priority = 4000;
            markers.add(marker);
        }

        // The finished list replaces whatever super.buildMarkers left in this.markers, in a single
        // assignment.
        this.markers = markers;
    }

    /**
     * Returns null for drawable id 0. Index 0 builds the full-size location marker and records its
     * height in startMarkerHeight; any other index loads the drawable scaled to the change-marker
     * diameter.
     */
    public final Bitmap createMarkerBitmap(int drawableRes, int section) {
        if (drawableRes == 0) {
            return null;
        }

        if (section == 0) {
            // for the start marker bitmap the height is saved for getCenterOffset
            Bitmap bitmap = createLocationMarker(drawableRes);
            startMarkerHeight = bitmap.getHeight();
            return bitmap;
        } else {
            int locationMarkerDiameter = context.getResources().getDimensionPixelSize(R.dimen.haf_map_marker_change_diameter);
            return BitmapUtils.loadScaledBitmapResource(context, drawableRes, locationMarkerDiameter);
        }
    }

    @Override
    public Vector<RouteHolder> buildSections() {
        Vector<RouteHolder> routes = new Vector<>();

        // Legs that are already attached are skipped. The rest are returned only in real-graph
        // mode or when they are TransportSections. Example: with real-graph mode off, only
        // unattached TransportSections remain.
        for (int i = 0; i < route.getSectionCount(); i++) {
            RouteHolder section = route.getSection(i);

            if (section.isAttached()) {
                continue;
            }

            if (MainConfig.instance2.isRealGraphEnabled() || section instanceof TransportSection) {
                routes.add(section);
            }
        }

        return routes;
    }

    @Override
    public Vector<MapPolyline> buildPolylines() {
        Vector<MapPolyline> segments = new Vector<>();

        for (int i = 0; i < route.getSectionCount(); i++) {
            Leg section = route.getSection(i);

            // Legs visible on the map get stop segments, and all other legs get a route line.
            // TransportSections also add one polyline per geometry section of getStops2().route.
            if (isVisibleOnMap(section)) {
                addStopSegments(section, segments);
            } else {
                addRouteLine(section, segments);
            }
            if (section instanceof TransportSection) {
                TransportSection trip1 = (TransportSection) section;
                if (trip1.getStops2() != null && trip1.getStops2().route != null) {
                    for (SectionGeometry geometry : trip1.getStops2().route.getSections()) {
                        StyleBase style = geometry.info;
                        // The colour is the style's getWeight value when it is non-zero and falls
                        // back to red otherwise. The z-index comes from getColor, but only when a
                        // style exists.
                        int color = (style != null && style.getWeight() != 0) ? style.getWeight() : Color.RED;
                        MapPolyline polyline = new MapPolyline(geometry.points, color, Color.TRANSPARENT);
                        if (style != null) {
                            polyline.zIndex = style.getColor();
                        }
                        segments.add(polyline);
                    }
                }

            }
        }

        return segments;
    }

    /**
     * A subclass that returns false skips the whole destination block in buildMarkers, so
     * endMarkerHeight is never set.
     */
    public boolean showDestinationMarker() {
        return true;
    }

    @Override
    public boolean isLocationMarkerOnTop() {
        return true;
    }

    @Override
    public void showLoadingNotification() {
        // Walk routes and JSON connections skip the loading notification; all other routes show it
        // through RouteLayer.
        if (!(route instanceof WalkRoute) && !(route instanceof JsonConnection)) {
            super.showLoadingNotification();
        }
    }

}
