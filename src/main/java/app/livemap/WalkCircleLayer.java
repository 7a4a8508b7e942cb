/*
 * Builds walk circle overlays from the screen's configuration, keeps them centred on the latest
 * location fix, and tells the map which circles belong at the current zoom. startObserving turns
 * each configured circle into WalkCircleMapData, installs the zoom listener, observes the zoom
 * LiveData and registers a location request; stopObserving withdraws that request. Location fixes
 * and zoom changes both go through updateCirclePositions, which rebuilds a circle's shape and
 * label marker only once the fix has moved far enough. The zoom listener compares the visible set
 * with the previous one, so only changes reach the add and remove callbacks. A change of the
 * WALK_CIRCLE setting reruns that listener.
 */
package app.livemap;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.common.BitmapUtils;
import app.common.GeoUtils;
import app.core.ConfigBase;
import app.map.overlay.MapCircle;
import app.map.overlay.MapComponentCallbacks;
import app.map.overlay.MapMarker;
import app.map.overlay.MarkerAnchorType;
import app.map.overlay2.MapScreenConfig;
import app.map.overlay2.MapSettings;
import app.map.overlay2.MarkerLayer;
import app.map.overlay2.WalkCircleMapData;
import c.a.position.LocationListener;
import c.a.position.LocationProvider;
import c.a.position.LocationSample;
import app.core.position.config.PositionProviderConfig;
import app.util.AppUtils;

import de.talnolor.data.GeoPoint;
import de.talnolor.data.Location;
import de.talnolor.maps.pojo.WalkCircle;
import de.talnolor.maps.pojo.WalkCircleConf;
import de.talnolor.common.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class WalkCircleLayer implements MapDataSource {

    public LocationProvider positionProvider;
    /**
     * Latest fix from the location listener. It is null until the first fix, and while it is null
     * updateCirclePositions leaves every circle untouched.
     */
    public LocationSample lastFix;

    public final MapScreenConfig mapConfig;
    public final MapSettings mapSettings;
    public final MapComponentCallbacks loadingCallback;
    public final LiveData<Float> zoomLevel;

    /**
     * Starts empty and is replaced on each startObserving that finds a walk circle configuration.
     */
    public List<WalkCircleMapData> circles;
    /**
     * Null until startObserving installs it, so the settings listener and the zoom observer both
     * check for null before invoking it.
     */
    public Function1<? super Float, Unit> zoomListener;
    /**
     * The set shown after the last zoom evaluation. Null before the first one, which makes that
     * first run report additions only and skip the removal callback.
     */
    public List<WalkCircleMapData> previousItems;

    /**
     * Location request whose listener stores every fix and then repositions all circles; the error
     * and stop events are ignored.
     */
    public final PositionProviderConfig locationProvider = new PositionProviderConfig(
            new LocationListener() {
                @Override
                public void onError(LocationListener.ErrorCode error) {
                    // Nothing here.
                }

                @Override
                public void onLocation(LocationSample location) {
                    lastFix = location;
                    updateCirclePositions(WalkCircleLayer.this);
                }

                @Override
                public void onStop() {
                    // Nothing here.
                }
            });

    public WalkCircleLayer(MapScreenConfig config,
                    MapSettings mapSettings,
                    MapComponentCallbacks mapLoadingCallback,
                    LiveData<Float> zoomLevel) {
        mapConfig = config;
        this.mapSettings = mapSettings;
        loadingCallback = mapLoadingCallback;
        this.zoomLevel = zoomLevel;
        // Set here so the value is already in place when startObserving registers the request.
        locationProvider.interval = 1000;
        // An empty list lets updateCirclePositions and the zoom filter iterate safely before any
        // configuration is loaded.
        circles = CollectionsKt.emptyList();
        MapSettings.MapSettingsListener mapSettingsListener = new MapSettings.MapSettingsListener() {
            @Override
            public void onSettingChanged(String identifier) {
                // Only this setting reruns the zoom filter, so switching showWalkCircle adds or
                // removes circles at once. If the zoom LiveData has no value yet, the zoom stored
                // in mapSettings is used instead.
                if (Intrinsics.areEqual("WALK_CIRCLE", identifier)) {
                    Function1<? super Float, Unit> zoomHandler = zoomListener;
                    if (zoomHandler != null) {
                        Float zoom = zoomLevel.getValue();
                        if (zoom == null) {
                            zoom = (float) mapSettings.zoomLevel;
                        }
                        zoomHandler.invoke(zoom);
                    }
                }
            }
        };
        mapSettings.listeners.add(mapSettingsListener);
    }


    @Override
    public void stopObserving() {
        if (positionProvider != null) {
            positionProvider.removeRequest(locationProvider);
        }
    }

    @Override
    public void startObserving(Context context, LifecycleOwner lifecycleOwner, final Function1<? super Set<? extends MarkerLayer>, Unit> onItemsAdded, final Function1<? super Set<? extends MarkerLayer>, Unit> onItemsRemoved) {
        WalkCircleConf circleConf = mapConfig.getWalkCircleConfig();
        if (circleConf != null) {
            List<WalkCircle> circleConfigs = circleConf.getCircles();
            List<WalkCircleMapData> mappedCircles = new ArrayList<>(AppUtils.collectionSizeOrDefault(circleConfigs, 10));

            for (WalkCircle config : circleConfigs) {
                float meterRadius;
                // A meter radius of zero means the circle is given in minutes of walking and must
                // be converted.
                if (config.getMeterRadius() == 0f) {
                    float minuteRadius = config.getMinuteRadius();
                    // Walking speed in km/h, converted to meters per minute below.
                    float walkSpeed = 3.0f;
                    // A missing preference makes parseFloat throw on null, and a non-numeric one
                    // throws a NumberFormatException; either way the default of 3 is kept.
                    try {
                        walkSpeed = Float.parseFloat(ConfigBase.instance.preferences
                                .getString("MAP_WALK_CIRCLE_CONVERSION_WALK_SPEED", null));
                    } catch (Exception ignored) {
                    }
                    // Example: 3 km/h gives 3 * 1000 / 60 = 50 m per minute, so a 10-minute circle
                    // gets a 500 m radius.
                    meterRadius = walkSpeed * 1000 / 60 * minuteRadius;
                } else {
                    meterRadius = config.getMeterRadius();
                }
                MapComponentCallbacks callbacks = loadingCallback;
                float minZoomLevel = config.getMinZoomLevel();
                float maxZoomLevel = config.getMaxZoomLevel();
                int strokeColor = context.getColor(R.color.haf_map_circle_stroke);
                float strokeWidth = context.getResources().getDimensionPixelSize(de.talnolor.common.R.dimen.haf_map_circle_width);
                String labelText = AppUtils.getStringByName(context, config.getTextResName(), "");
                Drawable iconBitmap = BitmapUtils.getDrawableByName(context, circleConf.getIconResName());

                WalkCircleMapData circleMapData = new WalkCircleMapData(context,
                        callbacks,
                        meterRadius,
                        minZoomLevel,
                        maxZoomLevel,
                        strokeColor,
                        strokeWidth,
                        labelText,
                        iconBitmap);
                circleMapData.init();
                mappedCircles.add(circleMapData);
            }
            // Replaces the circle list on every start with a configuration. Without a
            // configuration the previous list is kept.
            this.circles = mappedCircles;
        }

        zoomListener = new Function1<Float, Unit>() {
            @Override
            public Unit invoke(Float aFloat) {
                final float zoom = aFloat;
                // Both zoom bounds are inclusive. For example, a circle with bounds 12 to 15 is
                // shown at zoom 12, 14 or 15 but not at 15.5. With showWalkCircle off the visible
                // list is empty, so every shown circle gets removed.
                List<WalkCircleMapData> inRange = (mapSettings.showWalkCircle
                        ? CollectionsKt.filter(circles, new Function1<WalkCircleMapData, Boolean>() {
                    @Override
                    public Boolean invoke(WalkCircleMapData walkCircleMapData) {
                        return zoom >= walkCircleMapData.minZoomLevel && zoom <= walkCircleMapData.maxZoomLevel;
                    }
                })
                        : CollectionsKt.<WalkCircleMapData>emptyList());
                List<WalkCircleMapData> visibleItems = inRange;

                // Additions are the visible circles that were not shown before; removals are the
                // shown circles that are no longer visible.
                Set<WalkCircleMapData> addedItems = CollectionsKt.subtract(
                        visibleItems,
                        previousItems != null ? previousItems : CollectionsKt.<WalkCircleMapData>emptyList());

                Set<WalkCircleMapData> removedItems = previousItems != null
                        ? CollectionsKt.subtract(previousItems, visibleItems)
                        : null;
                // Removals are reported before additions, and the removal callback is called even
                // with an empty set once a previous state exists.
                if (removedItems != null) {
                    onItemsRemoved.invoke(removedItems);
                }

                if (!addedItems.isEmpty()) {
                    onItemsAdded.invoke(addedItems);
                }

                // Kept for the next comparison.
                previousItems = visibleItems;
                return Unit.INSTANCE;
            }
        };

        // Bound to lifecycleOwner. Each zoom change first repositions the circles and then
        // refilters them.
        zoomLevel.observe(lifecycleOwner, new Observer<Float>() {
            @Override
            public void onChanged(Float aFloat) {
                Float zoom = aFloat;
                updateCirclePositions(WalkCircleLayer.this);

                Function1<? super Float, Unit> zoomHandler = zoomListener;
                if (zoomHandler != null) {
                    zoomHandler.invoke(zoom);
                }
            }
        });

        LocationProvider locationProvider = AppUtils.getLocationService(context);
        locationProvider.addRequest(this.locationProvider);
        // Kept so stopObserving can remove the same request.
        positionProvider = locationProvider;
    }


    /**
     * For each circle this recenters the shape on the latest fix, rebuilds its single label marker
     * north of the centre and then notifies the circle's listener. Circles are skipped when there
     * is no fix or the fix is still close to the current centre.
     */
    public static final void updateCirclePositions(WalkCircleLayer layer) {
        for (WalkCircleMapData circle : layer.circles) {

            LocationSample gpsSample = layer.lastFix;
            // Skip if there was no valid location fix.
            if (gpsSample == null) {
                continue;
            }
            GeoPoint previousPos = circle.point;
            if (previousPos != null) {
                // Example: with a 25 m accuracy in METERS, an 18 m move keeps the circle and a 30
                // m move rebuilds it. For any other accuracy unit, only the 10 m rule applies.
                int distance = GeoUtils.distanceMeters(previousPos, gpsSample.getPoint());
                // Keep the circle if it moved no further than the fix accuracy or less than 10 meters.
                if (LocationSample.AccuracyUnit.METERS == gpsSample.getAccuracyUnit() && distance <= gpsSample.getAccuracy()
                        || distance < 10) {
                    continue;
                }
            }
            circle.point = gpsSample.getPoint();
            // Cleared so each rebuild leaves exactly one label marker per circle.
            circle.markers.clear();
            Vector<MapCircle> mapCircles = new Vector<>();
            GeoPoint newPos = gpsSample.getPoint();
            mapCircles.add(
                    new MapCircle(newPos, circle.radius, circle.color, circle.strokeWidth, null, 0, false, 112)
            );

            // The circle's layers are replaced by a new vector holding the one shape.
            circle.layers = mapCircles;

            Vector<MapMarker> mapMarkers = circle.markers;
            // The marker name carries the label text and the radius, joined by a space.
            String markerName = circle.label + " " + circle.radius;
            int longitudeE6 = gpsSample.getPoint().getLongitudeE6();
            int latitudeE6 = gpsSample.getPoint().getLatitudeE6();
            // Radius in meters as a latitude offset in micro degrees.
            double latitudeOffset = 1000000 * circle.radius / 6378137 * 57.29577951308232;
            if (Double.isNaN(latitudeOffset)) {
                throw new IllegalArgumentException("Cannot round NaN value.");
            }
            // Example: a 500 m radius gives 5e8 / 6378137 ≈ 78.39, times 57.2958 ≈ 4491.6, which
            // rounds to 4492 micro degrees. Values past the int range are clamped, and NaN was
            // rejected above.
            int latitudeOffsetE6 = Integer.MAX_VALUE;
            if (!(latitudeOffset > Integer.MAX_VALUE)) {
                latitudeOffsetE6 = latitudeOffset < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) Math.round(latitudeOffset);
            }
            // Same longitude as the fix, with the latitude moved north by the radius, so the label
            // sits on the circle's northern edge.
            Location markerLocation = new Location(markerName, longitudeE6, latitudeE6 + latitudeOffsetE6);

            // Label marker at the northern edge of the circle.
            MapMarker marker = new MapMarker(markerLocation, circle.bitmap, MarkerAnchorType.LABELED);
            // The marker's own label stays empty; the text is in the location name.
            marker.label = "";
            mapMarkers.add(marker);

            // Called only after the new point, shape and marker are in place.
            circle.listener.onDetached(circle);
        }


    }
}
