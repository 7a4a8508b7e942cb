/*
 * Draws a trip's route on the map as polylines and builds the bitmaps for its stop markers.
 * Subclasses supply the polylines and route sections; buildMarkers stores them in layers and
 * routeSections, onInit sets up the colors and paints the helpers draw with, and onPrepare
 * schedules a TaskBatchRunner over routeSections behind a loading notification. A leg is drawn
 * either as a straight line through its stops (addRouteLine) or from detailed section geometry
 * (addStopSegments), which is completed with product defaults and merged into runs before
 * polylines are made.
 */
package app.map.overlay2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.core.content.ContextCompat;

import app.push.subscription.ExtendedSection;
import app.push.subscription.Icon;
import app.push.subscription.Journey;
import app.push.subscription.Leg;
import app.push.subscription.LineInfo;
import app.push.subscription.LineUtil;
import app.push.subscription.RouteHolder;
import app.push.subscription.SectionGeometry;
import app.push.subscription.TransportSection;

import app.common.AppUtils;
import app.common.BitmapUtils;
import app.common.ProductIcon;
import app.common.WalkProduct;

import app.display.LineStyleData;
import app.core.data.style.LineStyleIcon;

import app.map.overlay.MapComponentCallbacks;
import app.map.overlay.MapPolyline;
import app.map.overlay.StrokeStyle;

import de.talnolor.app.MainConfig;
import de.talnolor.data.GeoPoint;
import de.talnolor.data.TalnolorDataTypes.LineStyle;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public abstract class RouteLayer extends MarkerLayer {

    public int lineBackgroundColor;
    /**
     * Set by buildMarkers; showLoadingNotification does nothing while it is null or empty.
     */
    public Vector<RouteHolder> routeSections;
    public Paint bitmapPaint;
    public Paint outlinePaint;
    public Paint strokePaint;
    /**
     * Stroke width of the stopover ring, also subtracted from its diameter so the ring fits the
     * bitmap.
     */
    public float outlineWidth;

    public RouteLayer(Context context, MapComponentCallbacks listener) {
        super(context, listener);
    }

    @Override
    public void onPrepare() {
        showLoadingNotification();
    }

    @Override
    public void onInit() {
        lineBackgroundColor = ContextCompat.getColor(context, R.color.haf_map_route_background);
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlineWidth = context.getResources().getDimension(R.dimen.haf_map_marker_stopover_outline);
        strokePaint.setStrokeWidth(outlineWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void buildMarkers() {
        layers = buildPolylines();
        routeSections = buildSections();
    }

    public abstract Vector<RouteHolder> buildSections();

    public abstract Vector<MapPolyline> buildPolylines();

    public void addRouteLine(Leg leg, Vector<MapPolyline> polylines) {
        List<GeoPoint> points = new ArrayList<>();
        points.add(leg.getDepartureStop().getLocation().getPoint());
        // Only legs of this type contribute intermediate stops; any other leg becomes a straight
        // line from departure to arrival.
        if (leg instanceof ExtendedSection) {
            Journey extendedSection = (Journey) leg;
            // Only inner indexes are added, from 1 to getNumberOfStops() - 2, because the departure
            // and arrival stops are added separately. For example, a value of 5 adds legs 1 to 3.
            // A value of 2 or less adds none.
            for (int i = 1; i < extendedSection.getNumberOfStops() - 1; i++) {
                points.add(extendedSection.getStop(i).getLocation().getPoint());
            }
        }
        points.add(leg.getArrivalStop().getLocation().getPoint());
        ProductIcon productIcon = new ProductIcon(context, leg);
        // The value from getProductId serves as the background color; the variable is then reused
        // for the foreground from getLineWidth.
        int lineColor = productIcon.getProductId();
        int backgroundColor = 0;
        if (hasLineBackground(leg)) {
            boolean backgroundFromResource = MainConfig.instance2.getBoolean("MAP_LINEBACKGROUND_FROM_RESOURCE", false);
            // Background stays 0 when hasLineBackground says no; otherwise it is the product
            // value, unless that is 0 or MAP_LINEBACKGROUND_FROM_RESOURCE is set, in which case
            // the resource color loaded in onInit is used.
            backgroundColor = lineColor != 0 && !backgroundFromResource ? lineColor : lineBackgroundColor;
        }
        lineColor = getLineWidth(leg);
        MapPolyline mapPolyline = new MapPolyline(points, backgroundColor, lineColor);
        // Only a dotted origin style changes the stroke; otherwise the style set by the
        // MapPolyline constructor stays.
        if (leg.getOrigin().getLineStyle() == TalnolorDataTypes.LineStyle.DOTTED) {
            mapPolyline.style = StrokeStyle.DOTTED_STROKED;
        }
        polylines.add(mapPolyline);
    }

    /**
     * Returns the product icon's color, which addRouteLine uses as the polyline foreground.
     */
    public int getLineWidth(Leg leg) {
        return new ProductIcon(context, leg).getColor();
    }

    /**
     * A leg counts only when attached, and when the real graph setting is off it must also be a
     * TransportSection.
     */
    public boolean isVisibleOnMap(Leg leg) {
        return leg.isAttached() && (MainConfig.instance2.isRealGraphEnabled() ||  leg instanceof TransportSection);
    }

    /**
     * Hook for subclasses; by default every leg in addRouteLine gets a background color.
     */
    public boolean hasLineBackground(Leg leg) {
        return true;
    }

    /**
     * Hook for subclasses; with the default false, createLocationMarker always takes its first
     * branch.
     */
    public boolean isLocationMarkerOnTop() {
        return false;
    }

    public void showLoadingNotification() {
        if (listener != null && routeSections != null && routeSections.size() > 0) {
            listener.schedule(R.string.haf_map_notification_loading, new TaskBatchRunner(context, routeSections, this));
        }
    }

    public Bitmap createLocationMarker(int bitmapResource) {
        // The product marker branch is used only when both the
        // MAP_ROUTE_SHOW_LOCATION_MARKER_ON_TOP setting and isLocationMarkerOnTop are true.
        if (!MainConfig.instance2.getBoolean("MAP_ROUTE_SHOW_LOCATION_MARKER_ON_TOP", false) || !isLocationMarkerOnTop()) {
            // render icon inside the start marker
            final int markerSize = context.getResources().getDimensionPixelSize(R.dimen.haf_map_marker_start_diameter);
            final int outlineSize = context.getResources().getDimensionPixelSize(R.dimen.haf_map_marker_start_outline);
            Bitmap markerBitmap = BitmapUtils.loadScaledBitmapResource(context, AppUtils.getThemeResourceId(context, R.attr.mapLocationMarkerStartBlanko), markerSize);
            // The icon is requested at the diameter minus both outlines: a 40 px diameter and 4 px
            // outline give 32 px, and on a 40 px marker bitmap it fills the rect from 4 to 36.
            Bitmap icon = BitmapUtils.loadScaledBitmapResource(context, bitmapResource, markerSize - (2 * outlineSize));
            RectF bitmapBounds = new RectF(
                    outlineSize,
                    outlineSize,
                    markerBitmap.getWidth() - outlineSize,
                    markerBitmap.getHeight() - outlineSize
            );
            Bitmap testMarker = Bitmap.createBitmap(markerBitmap.getWidth(), markerBitmap.getHeight(), markerBitmap.getConfig());
            Canvas c = new Canvas(testMarker);
            c.drawBitmap(markerBitmap, 0, 0, null);
            c.drawBitmap(icon, null, bitmapBounds, bitmapPaint);
            return testMarker;
        } else {
            // render on top of prod marker
            final int markerBlankoSize = context.getResources().getDimensionPixelSize(R.dimen.haf_map_marker_start_diameter);
            final int markerBlankoOutlineSize = context.getResources().getDimensionPixelSize(R.dimen.haf_map_marker_start_outline);
            Bitmap markerBitmapBlanko = BitmapUtils.loadScaledBitmapResource(context, AppUtils.getThemeResourceId(context, R.attr.mapProdMarkerA),
                    context.getResources().getDimensionPixelSize(R.dimen.haf_map_marker_start_marker_diameter));
            Bitmap iconBlanko = BitmapUtils.loadScaledBitmapResource(context, bitmapResource, markerBlankoSize - (2 * markerBlankoOutlineSize));
            // Centres the start-marker-sized area inside the larger product marker: a 56 px base
            // and 40 px diameter give a nudge of 8, so with a 4 px outline the icon rect runs from
            // 12 to 44, matching the 32 px icon.
            float blankoNudgeX = (markerBitmapBlanko.getWidth() - markerBlankoSize) / 2f;
            float blankoNudgeY = (markerBitmapBlanko.getHeight() - markerBlankoSize) / 2f;
            RectF blankoIconBounds = new RectF(
                    markerBlankoOutlineSize + blankoNudgeX,
                    markerBlankoOutlineSize + blankoNudgeY,
                    markerBitmapBlanko.getWidth() - markerBlankoOutlineSize - blankoNudgeX,
                    markerBitmapBlanko.getHeight() - markerBlankoOutlineSize - blankoNudgeY
            );
            Bitmap locationMarker = Bitmap.createBitmap(markerBitmapBlanko.getWidth(), markerBitmapBlanko.getHeight(), markerBitmapBlanko.getConfig());
            Canvas c = new Canvas(locationMarker);
            // Here the product marker bitmap is drawn first and the icon is painted over it.
            c.drawBitmap(markerBitmapBlanko, 0, 0, null);
            c.drawBitmap(iconBlanko, null, blankoIconBounds, bitmapPaint);

            return locationMarker;
        }
    }

    public Bitmap createStopoverMarker(int stopoverMarkerColor) {
        int stopoverMarkerSize = context.getResources().getDimensionPixelSize(R.dimen.haf_map_marker_stopover_diameter);
        Bitmap stopoverMarker = Bitmap.createBitmap(stopoverMarkerSize, stopoverMarkerSize, Bitmap.Config.ARGB_8888);
        Canvas markerCanvas = new Canvas(stopoverMarker);

        // Radius (size - outlineWidth) / 2 keeps the stroke, which is centred on the circle,
        // inside the bitmap: size 20 and width 4 give radius 8 and an outer edge at 10. A white
        // disc is drawn first and the ring is drawn over it in strokePaint, which is shared and so
        // recoloured on each call.
        markerCanvas.drawCircle(stopoverMarkerSize / 2f, stopoverMarkerSize / 2f, (stopoverMarkerSize - outlineWidth) / 2f, outlinePaint);
        strokePaint.setColor(stopoverMarkerColor);
        markerCanvas.drawCircle(stopoverMarkerSize / 2f, stopoverMarkerSize / 2f, (stopoverMarkerSize - outlineWidth) / 2f, strokePaint);

        return stopoverMarker;
    }

    public void addStopSegments(Leg leg, Vector<MapPolyline> polylines) {
        // Fills missing line info in the leg's own route sections in place, then merges and
        // converts them with highlight off.
        ensureSegmentData(new WalkProduct(context, leg, leg.getOrigin()), leg.getOrigin().getLineStyle(), leg.getRoute().getSections());
        addPolylines(leg.getRoute().getSections(), polylines, false);
    }

    /**
     * Adds polylines for the given sections. Consecutive sections which continue at the previous
     * end point and have equal line info are merged into one polyline.
     * If highlight is set, the background is dropped and the foreground is drawn half transparent.
     *
     * @param sections   section list containing geo points and attributes
     * @param polylines  result set
     * @param highlight  flag enabling the highlight display mode
     */
    public final void addPolylines(List<SectionGeometry> sections, Vector<MapPolyline> polylines, boolean highlight) {
        List<SectionGeometry> mergedSegments = mergeSegments(sections);

        for (SectionGeometry section : mergedSegments) {
            // Highlight drops the background and sets the foreground alpha to 50 percent, which
            // applyAlpha turns into 128.
            int bgColor = highlight ? 0 : section.info.getBackgroundColor();
            int  fgColor = section.info.getForegroundColor();

            if (highlight) {
                fgColor = applyAlpha(fgColor, 50);
            }

            // Only for HCI versions below 1.24: a zero background is replaced by the product
            // signet text color unless highlighting, and both colors get the alpha percentages
            // from the preferences, where the default -1 leaves alpha as it is.
            if (AppUtils.getHciVersionNumber() < 1.24d) {
                // if we have no product bg color use product text color
                if (!highlight && bgColor == 0) {
                    bgColor = ContextCompat.getColor(context, R.color.haf_product_signet_text);
                }

                int bgAlpha = MainConfig.instance2.preferences.getInt("MAP_POLYLINE_BACKGROUND_ALPHA_PERCENTAGE", -1);
                bgColor = applyAlpha(bgColor, bgAlpha);
                int fgAlpha = MainConfig.instance2.preferences.getInt("MAP_POLYLINE_FOREGROUND_ALPHA_PERCENTAGE", -1);
                fgColor = applyAlpha(fgColor, fgAlpha);
            }

            MapPolyline polyline = new MapPolyline(section.points, bgColor, fgColor);
            polyline.highlight = highlight;
            polyline.style = section.info.getLineStyle() == TalnolorDataTypes.LineStyle.DOTTED ? StrokeStyle.DOTTED_STROKED : StrokeStyle.SOLID_STROKED;
            polyline.zIndex = section.info.getZIndex();
            polylines.add(polyline);
        }
    }

    /**
     * Replaces the alpha with a percentage of 255, rounded and capped: 30 gives 77, while 100 and
     * 150 both give 255. Any negative percentage keeps the input's alpha.
     */
    public final int applyAlpha(int inputColor, int alpha) {
        int color = Color.alpha(inputColor);
        if (alpha >= 0) {
            color = Math.min(Math.round((alpha * 255f) / 100.0f), 255);
        }
        return Color.argb(color, Color.red(inputColor), Color.green(inputColor), Color.blue(inputColor));
    }

    // fills missing line info of the segments from the given product icon
    public final void ensureSegmentData(ProductIcon wi, TalnolorDataTypes.LineStyle lineStyle, List<SectionGeometry> segments) {
        // Sections that already have info are left unchanged. For new info, a foreground of -1
        // falls back to the product value, the sort order is stored as border color, and the icon
        // key is copied only when wi.noIcon is false.
        for (int i = 0; i < segments.size(); i++) {
            SectionGeometry segment = segments.get(i);
            if (segment.info == null) {
                LineStyleData segInfo = new LineStyleData();
                segInfo.lineStyle = lineStyle;
                segInfo.backgroundColor = wi.getProductId();
                segInfo.foregroundColor = wi.getColor();
                if (segInfo.foregroundColor == -1) {
                    segInfo.foregroundColor = wi.getProductId();
                }
                segInfo.borderColor = wi.getSortOrder();
                Icon icon = wi.product;
                LineStyleIcon iconWrapper = new LineStyleIcon(icon);
                iconWrapper.productId = wi.getProductId();
                iconWrapper.color = wi.getColor();
                iconWrapper.sortOrder = wi.getSortOrder();
                if (!wi.noIcon) {
                    iconWrapper.key = wi.key;
                }
                segInfo.startIcon = iconWrapper;
                segment.info = new LineStyleData(segInfo);
            }
        }
    }

    // joins consecutive sections which continue at the previous end point with equal line info
    public final List<SectionGeometry> mergeSegments(List<SectionGeometry> sections) {
        List<SectionGeometry> mergedPolyLines = new ArrayList<SectionGeometry>();
        GeoPoint lastPoint = null;
        LineInfo lastInfo = null;
        Vector<GeoPoint> currentPoints = null;
        // Precondition: every section has at least one point; an empty list gives an empty result.
        // With section A ending at point P, B starting at P with equal line info, and C starting
        // elsewhere, A and B become one run in which P appears twice, and C starts a new run.
        for (int i = 0; i < sections.size(); i++) {
            final SectionGeometry section = sections.get(i);
            List<GeoPoint> sectionPoints = section.points;

            final LineInfo sectionInfo = section.info;

            // On the first section lastPoint is null, so the point test already fails and
            // equalLines is not called with a null previous info.
            if (!sectionPoints.get(0).equals(lastPoint) || !LineUtil.equalLines(sectionInfo, lastInfo)) {
                if (currentPoints != null) {
                    SectionGeometry geo = new SectionGeometry(currentPoints, lastInfo);
                    mergedPolyLines.add(geo);
                }

                currentPoints = new Vector<>();
            }

            currentPoints.addAll(sectionPoints);
            lastPoint = sectionPoints.get(sectionPoints.size() - 1);
            lastInfo = sectionInfo;
            // Runs are otherwise flushed only when the next one starts, so the open run is added
            // here after the last section.
            if (i == sections.size() - 1) {
                SectionGeometry geo = new SectionGeometry(currentPoints, lastInfo);
                mergedPolyLines.add(geo);
            }
        }
        return mergedPolyLines;
    }
}
