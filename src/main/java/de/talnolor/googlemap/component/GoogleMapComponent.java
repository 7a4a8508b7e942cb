/*
 * Shows the map screens' content on a Google Maps map held in a SupportMapFragment. The GoogleMap
 * arrives later through getMapAsync, so every setter first stores its value in a field and applies
 * it only when googleMap is set. onMapReady then replays those fields, adds the stored tile
 * layers, markers and map data layers, and runs the work queued in pendingRunnables. Drawn objects
 * are tracked by layer, location, vehicle and Google Marker, so that a tap on a Google Marker can
 * be traced through markersByRemote back to its component and reported through the
 * CallbackHandler. None of the shared maps are synchronised, and GoogleMap itself is only used
 * from the main thread.
 */
package de.talnolor.googlemap.component;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.core.position.resolve.LocationResolver;
import app.core.position.resolve.ResolveCallback;
import app.util.AppUtils;
import app.map.api.BearingUpdateMode;
import app.map.api.MapController;
import app.map.api.MapOptions;
import app.map.route.RouteOverlay;
import app.map.callback.MapTapListener;
import app.map.infobox.InfoBoxHost;
import app.map.overlay.LiveMapMarker;
import app.map.overlay.MapCircle;
import app.map.overlay.MapMarker;
import app.map.overlay.MapPolyline;
import app.map.overlay.MapType;
import app.map.overlay.Scalable;
import app.map.overlay.TileLayerSource;
import app.map.overlay.event.MapCallback;
import app.map.overlay.viewport.LocationViewport;
import app.map.overlay.viewport.Viewport;
import app.map.overlay2.MapScreenConfig;
import app.map.overlay2.MarkerLayer;
import app.map.overlay3.LocationItem;
import app.map.overlay3.PointItem;
import app.map.overlay3.StopItem;
import app.map.overlay4.AbstractMapObjectRenderer;
import app.map.overlay4.ClusterMarker;
import app.map.overlay4.GoogleMapCircleComponent;
import app.map.overlay4.GoogleMapCircleRenderer;
import app.map.overlay4.GoogleMapPolylineRenderer;
import app.map.overlay4.GoogleMarkerComponent;
import app.map.overlay4.GooglePolylineComponent;
import app.map.overlay4.RotatingMarker;
import app.position.lookup.LookupResultHandler;
import app.push.subscription.Navigable;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;

import de.talnolor.data.GeoPoint;
import de.talnolor.data.GeoRect;
import de.talnolor.data.Location;

import map.listener.MapEventListener;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The map of the map screens drawn by Google Maps: a SupportMapFragment whose GoogleMap shows the
 * markers, lines and circles of the added map data, tile layers and the own location, and reports
 * taps on the map and its markers to the screen's MapEventListener.
 */
public class GoogleMapComponent implements MapController {
    public final Context context;
    public final MapScreenConfig config;
    public final SupportMapFragment mapFragment;
    /**
     * Null until onMapReady; each method that touches the map checks it and otherwise only stores
     * its value or queues its work.
     */
    public GoogleMap googleMap;
    /**
     * The screen's listener, wrapped so that it also receives selected viewports.
     */
    public CallbackHandler callback;
    /**
     * Resolves a tapped point to a location; its results are posted back through mainHandler.
     */
    public final ReverseLookupService reverseLookupService;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Work that needs the map, run once by onMapReady in the order it was added and then cleared.
     */
    public final List<Runnable> pendingRunnables = new ArrayList<>();
    /**
     * Each added layer with the objects drawn for it. An empty list means the layer is added but
     * not drawn, either because there is no map yet or because it was undrawn; drawMapData only
     * draws into an empty list, so a layer is never drawn twice.
     */
    public final Map<MarkerLayer, List<Object>> mapData = new LinkedHashMap<>();
    /**
     * One marker per location, from addMarker or from a drawn layer; adding another for the same
     * location replaces the entry.
     */
    public final Map<Location, GoogleMarkerComponent> locationMarkers = new LinkedHashMap<>();
    public final Map<Navigable, RotatingMarker> liveMarkers = new LinkedHashMap<>();
    /**
     * Reverse lookup for taps, filled by register only for markers that have a Google Marker, that
     * is, ones already on the map.
     */
    public final Map<Marker, GoogleMarkerComponent> markersByRemote = new HashMap<>();
    /**
     * A null value stands for a layer added before the map existed; onMapReady puts the overlay
     * in, in the order the layers were added.
     */
    public final Map<TileLayerSource, TileOverlay> tileOverlays = new LinkedHashMap<>();

    public GeoRect initialBoundingBox;
    public GeoRect maxBoundingBox;
    /**
     * The same values 2 and 21 are the fallbacks that setMinZoomLevel and setMaxZoomLevel use for
     * a negative zoom.
     */
    public float minZoom = 2f;
    public float maxZoom = 21f;
    public int paddingLeft, paddingTop, paddingRight, paddingBottom;
    public boolean myLocationEnabled;
    public boolean indoorEnabled;
    public boolean infoWindowEnabled = true;
    public MapType mapType = MapType.NORMAL;
    /**
     * Replaced by a custom helper in setAlternateMyLocationIcon; onMapReady hands the map to
     * whichever helper is current.
     */
    public GoogleMapMyLocationMarkerRotationHelper locationHelper = new GoogleMapMyLocationMarkerRotationHelper();

    public GoogleMapComponent(Context context, MapScreenConfig config) {
        this.context = context;
        this.config = config;
        this.reverseLookupService = new ReverseLookupService(context);
        this.locationHelper.context = context;
        this.mapFragment = new SupportMapFragment();
        // onMapReady is called later by Google Maps; the screen shows the fragment got from
        // getMapFragment.
        this.mapFragment.getMapAsync(this::onMapReady);
    }

    /**
     * Sets the map up once Google Maps has created it and runs what waited for it.
     */
    public void onMapReady(@NonNull GoogleMap map) {
        // Set first, because the replayed drawing, applyMyLocation and the queued runnables all
        // return or queue again while googleMap is null.
        googleMap = map;
        locationHelper.map = map;
        map.setMapType(toGoogleMapType(mapType));
        map.setMinZoomPreference(minZoom);
        map.setMaxZoomPreference(maxZoom);
        map.setIndoorEnabled(indoorEnabled);
        map.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // The built-in button that centres on the own location stays hidden.
        map.getUiSettings().setMyLocationButtonEnabled(false);
        if (maxBoundingBox != null) {
            map.setLatLngBoundsForCameraTarget(toBounds(maxBoundingBox));
        }
        applyMyLocation();
        map.setOnMapClickListener(new MapClickHandler(this));
        map.setOnMarkerClickListener(this::onMarkerClick);
        map.setOnCameraIdleListener(() -> {
            if (callback != null) {
                callback.listener.onCameraIdle();
                // the area now shown: its corners, zoom (defaultZoom), bearing (minZoom), tilt (maxZoom)
                CameraPosition camera = map.getCameraPosition();
                LatLngBounds area = map.getProjection().getVisibleRegion().latLngBounds;
                MapOptions shown = new MapOptions();
                // South-west corner first, then north-east, the same order as a GeoRect's
                // lowerLeft and upperRight.
                shown.points = new GeoPoint[]{new GeoPoint(area.southwest.latitude, area.southwest.longitude),
                        new GeoPoint(area.northeast.latitude, area.northeast.longitude)};
                shown.defaultZoom = camera.zoom;
                shown.minZoom = camera.bearing;
                shown.maxZoom = camera.tilt;
                callback.listener.onMapViewChanged(new RouteOverlay(new GeoPoint(camera.target.latitude, camera.target.longitude), shown));
            }
        });
        // The copied entries are the map's own entries, so setValue stores each new overlay back
        // into tileOverlays.
        for (Map.Entry<TileLayerSource, TileOverlay> entry : new ArrayList<>(tileOverlays.entrySet())) {
            entry.setValue(map.addTileOverlay(toTileOverlayOptions(entry.getKey())));
        }
        // Only markers from addMarker are here yet, since drawMapData draws nothing without a map;
        // layer markers are added by the loop below.
        for (GoogleMarkerComponent marker : new ArrayList<>(locationMarkers.values())) {
            marker.addToMap(map);
            register(marker);
        }
        for (MarkerLayer layer : new ArrayList<>(mapData.keySet())) {
            drawMapData(layer);
        }
        // Live markers are added last, so they are drawn over the location markers and layers.
        for (RotatingMarker marker : liveMarkers.values()) {
            marker.addToMap(map);
            register(marker);
        }
        // Runs before the queued work, so a zoom queued by a caller comes after the initial view
        // and wins.
        resetViewport();
        // The list is copied and cleared first, so a runnable that queues more work does not
        // change the list while it is being walked; with the map now set, such work runs at once
        // anyway.
        List<Runnable> runnables = new ArrayList<>(pendingRunnables);
        pendingRunnables.clear();
        for (Runnable runnable : runnables) {
            runnable.run();
        }
    }

    public Context getContext() {
        return context;
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    /**
     * The bearing of the camera in degrees, 0 without a map.
     */
    public float getBearing() {
        return googleMap == null ? 0f : googleMap.getCameraPosition().bearing;
    }

    /**
     * Draws all added map data anew.
     */
    public void refreshMap() {
        if (googleMap == null) {
            return;
        }
        // undrawMapData empties each layer's list, which lets drawMapData's empty check pass and
        // draw the layer again.
        for (MarkerLayer layer : new ArrayList<>(mapData.keySet())) {
            undrawMapData(layer);
            drawMapData(layer);
        }
    }

    @Override
    public void resetViewport() {
        // Two corner points take the bounds branch of zoom; without a box the camera is left where
        // it is.
        if (initialBoundingBox != null) {
            MapOptions options = new MapOptions();
            options.points = new GeoPoint[]{initialBoundingBox.lowerLeft, initialBoundingBox.upperRight};
            zoom(options);
        }
    }

    @Override
    public Fragment getMapFragment() {
        return mapFragment;
    }

    @Override
    public GeoPoint getCenter() {
        if (googleMap == null) {
            // Without a map the centre is the middle of the initial box, by averaging the corners:
            // latitudes 48 and 50 give 49.
            if (initialBoundingBox != null) {
                return new GeoPoint((initialBoundingBox.lowerLeft.getLatitude() + initialBoundingBox.upperRight.getLatitude()) / 2,
                        (initialBoundingBox.lowerLeft.getLongitude() + initialBoundingBox.upperRight.getLongitude()) / 2);
            }
            return null;
        }
        LatLng target = googleMap.getCameraPosition().target;
        return new GeoPoint(target.latitude, target.longitude);
    }

    @Override
    public float getZoomLevel() {
        return googleMap == null ? 0f : googleMap.getCameraPosition().zoom;
    }

    /**
     * Moves the camera to the options' points: one point at the default zoom, several points so
     * that all of them are in view.
     */
    @Override
    /**
     * The options carry the camera in their obfuscated fields: minZoom is the bearing, maxZoom
     * the tilt, defaultZoom the zoom and tileSize the padding of a bounds update. One point
     * centres the camera on it, several points fit their bounds; enabled animates the move, and
     * mapStyle is told once the camera has arrived.
     */
    public void zoom(MapOptions options) {
        if (googleMap == null) {
            // The same options are replayed by onMapReady once the map exists.
            pendingRunnables.add(() -> zoom(options));
            return;
        }
        CameraPosition current = googleMap.getCameraPosition();
        GeoPoint[] points = options.points;
        CameraUpdate update;
        // Without points only the zoom changes; with no zoom either, nothing moves and arrival is
        // told at once.
        if (points == null || points.length == 0) {
            if (options.defaultZoom == null) {
                notifyArrived(options);
                return;
            }
            update = CameraUpdateFactory.zoomTo(options.defaultZoom);
        } else if (points.length == 1) {
            // One point: fields left null keep the current camera, so defaultZoom 15 with minZoom
            // and maxZoom null keeps today's bearing and tilt.
            float zoom = options.defaultZoom != null ? options.defaultZoom : current.zoom;
            float tilt = options.maxZoom != null ? options.maxZoom : current.tilt;
            float bearing = options.minZoom != null ? options.minZoom : current.bearing;
            update = CameraUpdateFactory.newCameraPosition(new CameraPosition(toLatLng(points[0]), zoom, tilt, bearing));
        } else {
            LatLngBounds.Builder builder = LatLngBounds.builder();
            for (GeoPoint point : points) {
                // Null points are skipped; the bounds cover the remaining points.
                if (point != null) {
                    builder.include(toLatLng(point));
                }
            }
            View view = mapFragment.getView();
            // Before layout the view may be missing or measure 0, which selects the unsized form
            // below.
            int width = view != null ? view.getWidth() : 0;
            int height = view != null ? view.getHeight() : 0;
            // Without a given padding, a tenth of the shorter side keeps the points off the edge.
            int padding = options.tileSize != null ? options.tileSize : (int) (Math.min(width, height) * 0.1);
            // For example, a 1080 by 1920 view without tileSize gets a padding of 108; the unsized
            // form uses no padding at all, whatever tileSize says.
            if (width > 0 && height > 0) {
                update = CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, padding);
            } else {
                update = CameraUpdateFactory.newLatLngBounds(builder.build(), 0);
            }
        }
        // An animated move tells of arrival only when the animation finishes; a cancelled
        // animation tells nothing.
        if (options.isEnabled()) {
            googleMap.animateCamera(update, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    notifyArrived(options);
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            googleMap.moveCamera(update);
            notifyArrived(options);
        }
    }

    public static void notifyArrived(MapOptions options) {
        // Options without mapStyle get no notification.
        if (options.mapStyle != null) {
            options.mapStyle.notifyUpdate();
        }
    }

    @Override
    public void setInitialBoundingBox(GeoRect rect) {
        initialBoundingBox = rect;
    }

    @Override
    public GeoRect getInitialBoundingBox() {
        return initialBoundingBox;
    }

    @Override
    public void setMaxBoundingBox(GeoRect rect) {
        maxBoundingBox = rect;
        if (googleMap != null) {
            // Null lifts the limit on a live map; onMapReady only applies a box that is set.
            googleMap.setLatLngBoundsForCameraTarget(rect == null ? null : toBounds(rect));
        }
    }

    @Override
    public GeoRect getMaxBoundingBox() {
        return maxBoundingBox;
    }

    @Override
    public void setMyLocationEnabled(boolean visible) {
        myLocationEnabled = visible;
        applyMyLocation();
    }

    /**
     * Shows the own location where the app may read it, rotated by the helper.
     */
    @SuppressWarnings("MissingPermission")
    public void applyMyLocation() {
        if (googleMap == null) {
            return;
        }
        // Either the fine or the coarse location permission is enough.
        boolean permitted = context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
        // The map's location layer is only switched on with a permission, and only switched off
        // when a permission is held; the helper is stopped in every other case.
        if (myLocationEnabled && permitted) {
            googleMap.setMyLocationEnabled(true);
            locationHelper.start();
        } else {
            locationHelper.stop();
            if (permitted) {
                googleMap.setMyLocationEnabled(false);
            }
        }
    }

    @Override
    public void setMaxZoomLevel(float zoom) {
        // -1: the map's own limit
        maxZoom = zoom < 0 ? 21f : zoom;
        if (googleMap != null) {
            googleMap.setMaxZoomPreference(maxZoom);
        }
    }

    @Override
    public void setMinZoomLevel(float zoom) {
        // As with the maximum, only a negative value falls back: -1 gives 2, while 0 stays 0.
        minZoom = zoom < 0 ? 2f : zoom;
        if (googleMap != null) {
            googleMap.setMinZoomPreference(minZoom);
        }
    }

    /**
     * Draws the own location with the given icon and accuracy colour instead of the built-in dot.
     */
    @Override
    public void setAlternateMyLocationIcon(Bitmap icon, int tip) {
        // The old helper is stopped before it is replaced, and its rotation listener is carried
        // over to the new one.
        locationHelper.stop();
        GoogleMapCustomLocationMarkerHelper helper = new GoogleMapCustomLocationMarkerHelper(icon, tip);
        helper.context = context;
        // May be null here; onMapReady then sets the map on this helper, as it is the current one.
        helper.map = googleMap;
        helper.rotationListener = locationHelper.rotationListener;
        locationHelper = helper;
        applyMyLocation();
    }

    @Override
    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
        if (googleMap != null) {
            googleMap.setIndoorEnabled(enabled);
        }
    }

    @Override
    public void setBearingUpdateMode(BearingUpdateMode bearingUpdateMode) {
        locationHelper.onRotationModeChanged(bearingUpdateMode);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        if (googleMap != null) {
            googleMap.setPadding(left, top, right, bottom);
        }
    }

    @Override
    public void setMapCallback(MapEventListener listener) {
        // A null listener leaves callback null, and every report to the screen is then skipped.
        callback = listener == null ? null : new CallbackHandler(listener);
    }

    @Override
    public void addLayer(TileLayerSource layer) {
        // A layer is added once; a second add of an equal layer is ignored.
        if (tileOverlays.containsKey(layer)) {
            return;
        }
        // Without a map a null placeholder keeps the layer's place until onMapReady adds its
        // overlay.
        tileOverlays.put(layer, googleMap == null ? null : googleMap.addTileOverlay(toTileOverlayOptions(layer)));
    }

    @Override
    public void removeLayer(TileLayerSource layer) {
        // A layer whose overlay was never created is only taken out of the map.
        TileOverlay overlay = tileOverlays.remove(layer);
        if (overlay != null) {
            overlay.remove();
        }
    }

    /**
     * Replaces the layer of the same name by the given one.
     */
    @Override
    public void updateLayer(TileLayerSource replacement) {
        // Matches the same instance, or a layer with an equal name that is not null; unnamed
        // layers are only matched by identity. The keys are copied because removeLayer changes
        // tileOverlays inside the loop.
        for (TileLayerSource layer : new ArrayList<>(tileOverlays.keySet())) {
            if (layer == replacement || (layer.getName() != null && layer.getName().equals(replacement.getName()))) {
                removeLayer(layer);
            }
        }
        addLayer(replacement);
    }

    public TileOverlayOptions toTileOverlayOptions(TileLayerSource layer) {
        // A tile size of 0 or below falls back to 256 pixels.
        int size = layer.getTileSize() > 0 ? layer.getTileSize() : 256;
        UrlTileProvider provider = new UrlTileProvider(size, size) {
            @Override
            public URL getTileUrl(int x, int y, int zoom) {
                // Outside the layer's zoom range the tile URL is null, so no tile is loaded there.
                if (zoom < layer.getMinZoom() || zoom > layer.getMaxZoom()) {
                    return null;
                }
                // the layers take the zoom first
                return layer.getTileUrl(zoom, x, y);
            }
        };
        return new TileOverlayOptions()
                .tileProvider(provider)
                .visible(layer.isVisible())
                // the layers give their stacking level (z-index) under this name
                .zIndex(layer.getOpacity());
    }

    @Override
    public boolean isMapLoaded() {
        return googleMap != null;
    }

    @Override
    public void runWhenMapIsLoaded(Runnable runnable) {
        // With the map present the work runs right away, on the caller's thread.
        if (googleMap != null) {
            runnable.run();
        } else {
            pendingRunnables.add(runnable);
        }
    }

    @Override
    public void clear() {
        // Removing each layer also takes its markers out of locationMarkers; the loops below then
        // remove the markers added one by one. Tile layers stay.
        for (MarkerLayer layer : new ArrayList<>(mapData.keySet())) {
            removeMapData(layer);
        }
        for (GoogleMarkerComponent marker : new ArrayList<>(locationMarkers.values())) {
            marker.remove();
        }
        locationMarkers.clear();
        for (RotatingMarker marker : new ArrayList<>(liveMarkers.values())) {
            marker.remove();
        }
        liveMarkers.clear();
        markersByRemote.clear();
        if (callback != null) {
            callback.listener.onCleared();
        }
    }

    @Override
    public void setMapMode(MapType mapType) {
        this.mapType = mapType;
        if (googleMap != null) {
            googleMap.setMapType(toGoogleMapType(mapType));
        }
    }

    public static int toGoogleMapType(MapType mapType) {
        // SATELLITE is shown as the hybrid map, satellite images with roads and labels; EMPTY
        // shows no base map; any other type the normal map.
        if (mapType == MapType.SATELLITE) {
            return GoogleMap.MAP_TYPE_HYBRID;
        }
        if (mapType == MapType.EMPTY) {
            return GoogleMap.MAP_TYPE_NONE;
        }
        return GoogleMap.MAP_TYPE_NORMAL;
    }

    @Override
    public void addMapData(MarkerLayer markerLayer) {
        // An added layer is not redrawn by adding it again; refreshMap, or removing and adding it,
        // draws it anew.
        if (mapData.containsKey(markerLayer)) {
            return;
        }
        // the layer tells its listener itself once its data is there (e.g. StationOverlay.update)
        mapData.put(markerLayer, new ArrayList<>());
        drawMapData(markerLayer);
    }

    /**
     * Puts the layer's markers, lines and circles on the map.
     */
    public void drawMapData(MarkerLayer markerLayer) {
        List<Object> drawn = mapData.get(markerLayer);
        // Nothing is drawn without a map, for a layer that was never added, or for one already
        // drawn.
        if (googleMap == null || drawn == null || !drawn.isEmpty()) {
            return;
        }
        if (markerLayer.markers != null) {
            for (MapMarker mapMarker : markerLayer.copyMarkers()) {
                // Each marker is registered for taps and entered by its location, so addMarker,
                // removeMarker and the own-location tap can find it.
                ClusterMarker marker = new ClusterMarker(mapMarker, null, this);
                marker.refreshIcon(context);
                marker.addToMap(googleMap);
                register(marker);
                locationMarkers.put(mapMarker.location, marker);
                drawn.add(marker);
            }
        }
        if (markerLayer.layers != null) {
            for (Scalable layer : new ArrayList<Scalable>(markerLayer.layers)) {
                AbstractMapObjectRenderer renderer = null;
                // Only polylines and circles are drawn; any other Scalable is passed over.
                if (layer instanceof MapPolyline) {
                    renderer = new GoogleMapPolylineRenderer(new GooglePolylineComponent((MapPolyline) layer, null, null, this));
                } else if (layer instanceof MapCircle) {
                    renderer = new GoogleMapCircleRenderer(new GoogleMapCircleComponent(this, (MapCircle) layer));
                }
                if (renderer != null) {
                    renderer.addToMap(context, googleMap);
                    drawn.add(renderer);
                }
            }
        }
    }

    /**
     * Takes the layer's markers, lines and circles off the map; the layer stays added.
     */
    public void undrawMapData(MarkerLayer markerLayer) {
        List<Object> drawn = mapData.get(markerLayer);
        if (drawn == null) {
            return;
        }
        for (Object object : drawn) {
            if (object instanceof GoogleMarkerComponent) {
                GoogleMarkerComponent marker = (GoogleMarkerComponent) object;
                markersByRemote.remove(marker.remoteMarker);
                MapMarker mapMarker = marker.getMapLayer();
                // The location entry is removed only while it still points at this marker, so a
                // marker added later for the same location by addMarker stays.
                if (mapMarker != null && locationMarkers.get(mapMarker.location) == marker) {
                    locationMarkers.remove(mapMarker.location);
                }
                marker.remove();
            } else if (object instanceof AbstractMapObjectRenderer) {
                ((AbstractMapObjectRenderer) object).remove();
            }
        }
        // The empty list marks the layer as undrawn, so drawMapData will draw it again.
        drawn.clear();
    }

    @Override
    public void removeMapData(MarkerLayer markerLayer) {
        // the layer's listener redraws a changed layer through remove and add, so it is not told here
        undrawMapData(markerLayer);
        mapData.remove(markerLayer);
    }

    @Override
    public List<Location> getAddedLocations() {
        // A copy, so callers cannot change the markers held here.
        return new ArrayList<>(locationMarkers.keySet());
    }

    @Override
    public boolean hasMapData(MarkerLayer markerLayer) {
        return mapData.containsKey(markerLayer);
    }

    /**
     * Draws the added map data again in the order it was added, so it lies above what was drawn
     * in between.
     */
    @Override
    public void bringToFront() {
        refreshMap();
    }

    @Override
    public InfoBoxHost addMarker(MapMarker location) {
        // A marker already at this location is taken off the map and out of the tap lookup before
        // the new one replaces it.
        GoogleMarkerComponent old = locationMarkers.remove(location.location);
        if (old != null) {
            markersByRemote.remove(old.remoteMarker);
            old.remove();
        }
        ClusterMarker marker = new ClusterMarker(location, null, this);
        marker.refreshIcon(context);
        locationMarkers.put(location.location, marker);
        // Without a map the marker is only kept, and onMapReady adds and registers it.
        if (googleMap != null) {
            marker.addToMap(googleMap);
            register(marker);
        }
        return marker;
    }

    @Override
    public InfoBoxHost addMarker(LiveMapMarker location) {
        // Live markers are keyed by vehicle, so a new position of the same vehicle replaces its
        // marker.
        RotatingMarker old = liveMarkers.remove(location.vehicle);
        if (old != null) {
            markersByRemote.remove(old.remoteMarker);
            old.remove();
        }
        RotatingMarker marker = new RotatingMarker(location, location.icon, location.selectedIcon, this);
        liveMarkers.put(location.vehicle, marker);
        if (googleMap != null) {
            marker.addToMap(googleMap);
            register(marker);
        }
        return marker;
    }

    @Override
    public void removeMarker(Location location) {
        GoogleMarkerComponent marker = locationMarkers.remove(location);
        if (marker != null) {
            markersByRemote.remove(marker.remoteMarker);
            marker.remove();
        }
    }

    @Override
    public void removeMarker(Navigable item) {
        RotatingMarker marker = liveMarkers.remove(item);
        if (marker != null) {
            markersByRemote.remove(marker.remoteMarker);
            // Live markers are released before being removed; location markers are only removed.
            marker.release();
            marker.remove();
        }
    }

    public void register(GoogleMarkerComponent marker) {
        // A component not yet on the map has no Google Marker and is registered when it is added.
        if (marker.remoteMarker != null) {
            markersByRemote.put(marker.remoteMarker, marker);
        }
    }

    /**
     * A tap on a location marker selects its location, one on a vehicle selects the vehicle.
     */
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the tap to Google Maps' own handling, as for markers that are not
        // tracked here or when there is no listener.
        GoogleMarkerComponent component = markersByRemote.get(marker);
        if (component == null || callback == null) {
            return false;
        }
        // The vehicle check comes first because a RotatingMarker is also a GoogleMarkerComponent
        // and would otherwise be reported as a location.
        if (component instanceof RotatingMarker) {
            callback.listener.onVehicleMarkerClicked(new StopItem(((RotatingMarker) component).source.vehicle));
            return true;
        }
        MapMarker mapMarker = component.getMapLayer();
        if (mapMarker != null && mapMarker.location != null) {
            callback.listener.onLocationMarkerClicked(new LocationItem(mapMarker.location));
            return true;
        }
        return false;
    }

    @Override
    public boolean isTiltEnabled() {
        return googleMap != null && googleMap.getUiSettings().isTiltGesturesEnabled();
    }

    /**
     * 0 when Google Play services can show the map, else the services' status code.
     */
    @Override
    public int getStatusCode() {
        // 0 is ConnectionResult.SUCCESS; any other value tells why the map cannot be shown.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    @Override
    public int getNumMapLines() {
        int lines = 0;
        // Counts the polylines drawn for map data layers; circles and markers are not counted.
        for (List<Object> drawn : mapData.values()) {
            for (Object object : drawn) {
                if (object instanceof GoogleMapPolylineRenderer) {
                    lines++;
                }
            }
        }
        return lines;
    }

    @Override
    public GeoPoint fromPixels(float x, float y) {
        if (googleMap == null) {
            return null;
        }
        // Pixel positions are cut to whole numbers: 10.7 becomes 10.
        LatLng latLng = googleMap.getProjection().fromScreenLocation(new Point((int) x, (int) y));
        return new GeoPoint(latLng.latitude, latLng.longitude);
    }

    @Override
    public Point toPixels(GeoPoint geoPoint, Point point) {
        // Without a map or a point, the given point comes back unchanged; a given point is filled
        // in place, otherwise a new one is returned.
        if (googleMap == null || geoPoint == null) {
            return point;
        }
        Point screen = googleMap.getProjection().toScreenLocation(toLatLng(geoPoint));
        if (point == null) {
            return screen;
        }
        point.set(screen.x, screen.y);
        return point;
    }

    @Override
    public boolean isRotationEnabled() {
        return googleMap != null && googleMap.getUiSettings().isRotateGesturesEnabled();
    }

    @Override
    public void setInfoWindowEnabled(boolean enabled) {
        infoWindowEnabled = enabled;
    }

    @Override
    public boolean isInfoWindowEnabled() {
        return infoWindowEnabled;
    }

    public static LatLng toLatLng(GeoPoint point) {
        // LatLng keeps the latitude within -90 to 90 and wraps the longitude into -180 to 180.
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    public static LatLngBounds toBounds(GeoRect rect) {
        // LatLngBounds takes the south-west corner first, which is the rectangle's lowerLeft.
        return new LatLngBounds(toLatLng(rect.lowerLeft), toLatLng(rect.upperRight));
    }

    /**
     * The screen's map listener, which also takes the viewports a tap selects.
     */
    public class CallbackHandler implements MapCallback {
        public final MapEventListener listener;

        public CallbackHandler(MapEventListener listener) {
            this.listener = listener;
        }

        @Override
        public void onViewportSelected(Viewport viewport) {
            // A tap on the own location's viewport reports its marker, which is null when no
            // marker stands at that location.
            if (viewport instanceof LocationViewport) {
                Location location = ((LocationViewport) viewport).location;
                InfoBoxHost marker = locationMarkers.get(location);
                listener.onOwnLocationClicked(marker, new LocationItem(location));
                return;
            }
            // Any other viewport moves the camera: one point centres on it, several fit the view.
            GeoPoint[] points = viewport.getPoints();
            if (points != null && points.length > 0) {
                MapOptions options = new MapOptions();
                options.points = points;
                zoom(options);
            }
        }
    }

    /**
     * A tap on the map: the own location's marker, else a point on the map.
     */
    public static class MapClickHandler implements GoogleMap.OnMapClickListener {
        public final GoogleMapComponent component;

        public MapClickHandler(GoogleMapComponent component) {
            this.component = component;
        }

        @Override
        public void onMapClick(@NonNull LatLng latLng) {
            // With the own location shown, the tap goes through a last-location task with
            // MapTapListener instead of being reported at once.
            if (component.myLocationEnabled) {
                AppUtils.getLocationService(component.context)
                        .createLastLocationTask(new MapTapListener(this, latLng)).run();
            } else {
                handleClick(latLng);
            }
        }

        /**
         * Reports the tapped point to the listener.
         */
        public void handleClick(LatLng latLng) {
            if (component.callback == null || latLng == null) {
                return;
            }
            // The same item is reported first as selected, then as updated.
            PointItem item = new PointItem(new GeoPoint(latLng.latitude, latLng.longitude));
            component.callback.listener.onItemSelected(item);
            component.callback.listener.onItemUpdated(item);
        }
    }

    /**
     * Finds the location at a point (the nearest stop, address or place) in the background and
     * hands it to the handler on the main thread.
     */
    public class ReverseLookupService {
        public final LocationResolver resolver;

        public ReverseLookupService(Context context) {
            this.resolver = new LocationResolver(context);
        }

        public void lookup(GeoPoint point, int type, LookupResultHandler handler) {
            resolver.resolve(point, type, new ResolveCallback() {
                @Override
                public void onResolved(Location location) {
                    // The result is posted to the main thread, and callback is read only when the
                    // posted task runs, so the handler gets whatever listener is set at that
                    // moment, or null.
                    mainHandler.post(() -> handler.onResult(callback, location));
                }
            });
        }
    }
}
