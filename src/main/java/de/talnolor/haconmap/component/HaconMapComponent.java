/*
 * Adapts the app's own MapView to the MapController interface: the constructor builds the view,
 * hooks its tap listener and wraps it in a fragment that the screen hosts. The state lives in four
 * insertion-ordered maps (marker layers to their drawn objects, locations to markers, vehicles to
 * live markers, tile sources to overlays). Add methods attach a drawn object to the view and
 * record it, remove methods take its overlay out of the view and the map, and clear walks all
 * four. Camera calls turn point sets into centre and zoom through the Web Mercator projection,
 * using padding set earlier. Most changes end in invalidate, which posts a redraw.
 */
package de.talnolor.haconmap.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.map.api.BearingUpdateMode;
import app.map.api.MapController;
import app.map.api.MapOptions;
import app.map.infobox.InfoBoxHost;
import app.map.marker.BitmapMarker;
import app.map.marker.CircleComponent;
import app.map.marker.CircleData;
import app.map.marker.GroupMarker;
import app.map.marker.MapObject;
import app.map.marker.MarkerBase;
import app.map.marker.PolylineComponent;
import app.map.marker.PolylineData;
import app.map.overlay.LiveMapMarker;
import app.map.overlay.MapCircle;
import app.map.overlay.MapMarker;
import app.map.overlay.MapPolyline;
import app.map.overlay.MapType;
import app.map.overlay.Scalable;
import app.map.overlay.TileLayerSource;
import app.map.overlay2.MapScreenConfig;
import app.map.overlay2.MarkerLayer;
import app.map.overlay3.LocationItem;
import app.map.overlay3.PointItem;
import app.map.overlay3.StopItem;
import app.map.overlay5.MapOverlay;
import app.map.overlay5.MyLocationOverlay;
import app.map.overlay5.TileOverlay;
import app.map.projection.WebMercatorProjection;
import app.map.render.core.tiles.OnlineTileLayer;
import app.map.render.core.tiles.TileLayer;
import app.map.render.core.tiles.cache.TileCacheConfig;
import app.map.render.core.tiles.source.ParamTileSource;
import app.push.subscription.Navigable;

import de.talnolor.data.GeoPoint;
import de.talnolor.data.GeoRect;
import de.talnolor.data.Location;
import de.talnolor.haconmap.view.MapView;

import map.listener.MapEventListener;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The map of the map screens drawn by the app's own map view (tiles of the configured layers,
 * markers, lines, circles, own location); used where Google's map is not (OSM style, no Google
 * services). Reports taps to the screen's MapEventListener.
 */
public class HaconMapComponent implements MapController {
    public final Context context;
    public final MapScreenConfig config;
    public final MapView mapView;
    public final MapViewFragment mapFragment;
    /**
     * Bound to the main looper, so runWhenMapIsLoaded runs its runnable later on the UI thread,
     * even when called from that thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until setMapCallback gets a non-null listener; every use checks for null first.
     */
    public CallbackHandler callback;

    /**
     * A key means the layer is added; its list is empty between undrawMapData and drawMapData, and
     * drawMapData only fills an empty list, so a layer is never drawn twice.
     */
    public final Map<MarkerLayer, List<MapObject>> mapData = new LinkedHashMap<>();
    /**
     * Holds markers from addMarker(MapMarker) and markers drawn for layers alike; keyed by
     * location, so a later marker for the same location replaces the entry.
     */
    public final Map<Location, MarkerBase> locationMarkers = new LinkedHashMap<>();
    public final Map<Navigable, BitmapMarker> liveMarkers = new LinkedHashMap<>();
    /**
     * Insertion order matters: a layer's z-index is the number of entries present when it was
     * added.
     */
    public final Map<TileLayerSource, TileOverlay> tileLayers = new LinkedHashMap<>();
    /**
     * Null while the own location is hidden.
     */
    public MyLocationOverlay myLocationOverlay;

    /**
     * Used by resetViewport; the max box is only stored and returned here.
     */
    public GeoRect initialBoundingBox;
    public GeoRect maxBoundingBox;
    /**
     * Pixels taken off the view size, only when zoomTo fits several points.
     */
    public int paddingLeft, paddingTop, paddingRight, paddingBottom;
    public boolean infoWindowEnabled = true;
    /**
     * Stored only; nothing in this class reads it.
     */
    public boolean indoorEnabled;
    public BearingUpdateMode bearingUpdateMode = BearingUpdateMode.REGULAR;
    public MapType mapType = MapType.NORMAL;

    public HaconMapComponent(Context context, MapScreenConfig config) {
        this.context = context;
        this.config = config;
        // The view is created once, and the fragment below always returns this same instance.
        this.mapView = new MapView(context);
        this.mapView.mapListener = new MapListener(this);
        this.mapFragment = new MapViewFragment();
        this.mapFragment.mapView = mapView;
    }

    /**
     * Shows the component's map view.
     */
    public static class MapViewFragment extends Fragment {
        public MapView mapView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The fragment may create its view again while the old parent still holds the view;
            // adding a view that already has a parent throws, so it is detached first.
            if (mapView != null && mapView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mapView.getParent()).removeView(mapView);
            }
            return mapView;
        }
    }

    /**
     * Passes taps on the map and on its overlays to the component.
     */
    public static class MapListener implements MapView.TapListener {
        public final HaconMapComponent mapComponent;

        public MapListener(HaconMapComponent mapComponent) {
            this.mapComponent = mapComponent;
        }

        @Override
        public void onMapTapped(GeoPoint point) {
            // Taps without a point are ignored; the point is reported as selected, then as
            // updated.
            if (mapComponent.callback != null && point != null) {
                PointItem item = new PointItem(point);
                mapComponent.callback.listener.onItemSelected(item);
                mapComponent.callback.listener.onItemUpdated(item);
            }
        }
    }

    /**
     * The screen's listener, told which location or vehicle was tapped.
     */
    public static class CallbackHandler {
        public final MapEventListener listener;

        public CallbackHandler(MapEventListener listener) {
            this.listener = listener;
        }

        public void onLocationClicked(LocationItem item) {
            listener.onLocationMarkerClicked(item);
        }

        public void onVehicleClicked(StopItem item) {
            listener.onVehicleMarkerClicked(item);
        }
    }

    /**
     * Draws the map again.
     */
    public void invalidate() {
        mapView.postInvalidate();
    }

    /**
     * Draws all added map data anew.
     */
    public void refreshMap() {
        // Each layer is undrawn first because drawMapData skips a layer whose list is not empty.
        for (MarkerLayer layer : new ArrayList<>(mapData.keySet())) {
            undrawMapData(layer);
            drawMapData(layer);
        }
        invalidate();
    }

    /**
     * The location whose marker shows the overlay, null if none does. A tapped vehicle's overlay
     * has no location: the vehicle is reported to the callback instead.
     */
    public Location findLocationToOverlay(MapOverlay overlay) {
        // Markers are compared by overlay identity; the first location whose marker owns the
        // overlay is returned.
        for (Map.Entry<Location, MarkerBase> entry : locationMarkers.entrySet()) {
            if (entry.getValue().getOverlay() == overlay) {
                return entry.getKey();
            }
        }
        // This loop does not stop at a match: every vehicle whose marker owns the overlay is
        // reported, and null is returned either way, also when no callback is set.
        for (Map.Entry<Navigable, BitmapMarker> entry : liveMarkers.entrySet()) {
            if (entry.getValue().getOverlay() == overlay && callback != null) {
                callback.onVehicleClicked(new StopItem(entry.getKey()));
            }
        }
        return null;
    }

    public WebMercatorProjection projection() {
        // The cast throws ClassCastException if the view uses another projection.
        return (WebMercatorProjection) mapView.projection;
    }

    @Override
    public void resetViewport() {
        if (initialBoundingBox != null) {
            MapOptions options = new MapOptions();
            // The box's two corners send zoomTo into its several-points branch, so the zoom fits
            // the whole box and no default zoom is needed.
            options.points = new GeoPoint[]{initialBoundingBox.lowerLeft, initialBoundingBox.upperRight};
            options.defaultZoom = null;
            zoom(options);
        }
    }

    @Override
    public Fragment getMapFragment() {
        return mapFragment;
    }

    @Override
    public GeoPoint getCenter() {
        return mapView.getMapCenter();
    }

    @Override
    public float getZoomLevel() {
        return mapView.getZoomLevel();
    }

    /**
     * Centres the map on the options' points: one point at the default zoom, several at the
     * largest zoom that shows them all.
     */
    @Override
    /**
     * Of the camera the options carry (minZoom is the bearing, maxZoom the tilt, defaultZoom the
     * zoom), this flat map takes centre and zoom; the move is immediate, so mapStyle is told at
     * once.
     */
    public void zoom(MapOptions options) {
        zoomTo(options);
        if (options.mapStyle != null) {
            options.mapStyle.notifyUpdate();
        }
    }

    public void zoomTo(MapOptions options) {
        GeoPoint[] points = options.points;
        // Without points only the zoom can change; the centre stays where it is.
        if (points == null || points.length == 0) {
            if (options.defaultZoom != null) {
                mapView.setZoom(Math.round(options.defaultZoom));
            }
            return;
        }
        // Bounds are taken in integer microdegrees. Example: (52.5, 13.4) and (48.1, 11.6) give
        // the centre (50300000, 12500000), that is 50.3, 12.5; the sums stay far below the int
        // range.
        int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE, minLon = Integer.MAX_VALUE, maxLon = Integer.MIN_VALUE;
        for (GeoPoint point : points) {
            minLat = Math.min(minLat, point.getLatitudeE6());
            maxLat = Math.max(maxLat, point.getLatitudeE6());
            minLon = Math.min(minLon, point.getLongitudeE6());
            maxLon = Math.max(maxLon, point.getLongitudeE6());
        }
        GeoPoint lowerLeft = new GeoPoint(minLat, minLon);
        GeoPoint upperRight = new GeoPoint(maxLat, maxLon);
        mapView.setMapCenter(new GeoPoint((minLat + maxLat) / 2, (minLon + maxLon) / 2));
        // One point: centred on it, zoomed to defaultZoom if given, otherwise the zoom is kept.
        if (points.length == 1) {
            if (options.defaultZoom != null) {
                mapView.setZoom(Math.round(options.defaultZoom));
            }
            return;
        }
        // Math.max(1, …) keeps the usable area positive when the view is not laid out yet or
        // padding exceeds its size; the loop then falls through to minZoom.
        int width = Math.max(1, mapView.getWidth() - paddingLeft - paddingRight);
        int height = Math.max(1, mapView.getHeight() - paddingTop - paddingBottom);
        // Starts at the largest zoom and steps down by one until the box's pixel span fits. The
        // span halves per level: 1200 px wide at 15 against a width of 1000 fails, 600 px at 14
        // fits. minZoom is never tested, so it is used when no larger level fits.
        int zoom = mapView.maxZoom;
        while (zoom > mapView.minZoom) {
            Point a = projection().toCenteredPoint(lowerLeft, null, zoom);
            Point b = projection().toCenteredPoint(upperRight, null, zoom);
            // Screen y grows downward, so upperRight has the smaller y; abs makes the order
            // irrelevant.
            if (Math.abs(b.x - a.x) <= width && Math.abs(b.y - a.y) <= height) {
                break;
            }
            zoom--;
        }
        mapView.setZoom(zoom);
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
    }

    @Override
    public GeoRect getMaxBoundingBox() {
        return maxBoundingBox;
    }

    /**
     * Shows or hides the own location (followed while shown).
     */
    @Override
    public void setMyLocationEnabled(boolean visible) {
        // Enabling twice or disabling twice changes nothing but the redraw.
        if (visible && myLocationOverlay == null) {
            myLocationOverlay = new MyLocationOverlay(context, mapView);
            mapView.overlays.add(myLocationOverlay);
            myLocationOverlay.startTracking();
        } else if (!visible && myLocationOverlay != null) {
            // Tracking stops before the overlay leaves the view, and the field goes back to null
            // so a later enable builds a new overlay.
            myLocationOverlay.stopTracking();
            mapView.overlays.remove(myLocationOverlay);
            myLocationOverlay = null;
        }
        invalidate();
    }

    @Override
    public void setMaxZoomLevel(float zoom) {
        // The current zoom is set again after the bound changes, so a level outside the new bound
        // passes through setZoom with it in place.
        mapView.maxZoom = Math.round(zoom);
        mapView.setZoom(mapView.getZoomLevel());
    }

    @Override
    public void setMinZoomLevel(float zoom) {
        // Negative values become 0.
        mapView.minZoom = Math.max(0, Math.round(zoom));
        mapView.setZoom(mapView.getZoomLevel());
    }

    /**
     * The own location is drawn by the map view's location overlay; another icon is not used
     * there.
     */
    @Override
    public void setAlternateMyLocationIcon(Bitmap icon, int tip) {
        setMyLocationEnabled(true);
    }

    @Override
    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    @Override
    public void setBearingUpdateMode(BearingUpdateMode bearingUpdateMode) {
        this.bearingUpdateMode = bearingUpdateMode;
        // Only REGULAR turns the map back to north; other modes keep the current rotation.
        if (bearingUpdateMode == BearingUpdateMode.REGULAR) {
            mapView.mapState.rotation = 0f;
            invalidate();
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    @Override
    public void setMapCallback(MapEventListener listener) {
        // A null listener removes the callback.
        callback = listener == null ? null : new CallbackHandler(listener);
    }

    /**
     * Shows the tiles of the layer, downloaded from its addresses.
     */
    @Override
    public void addLayer(TileLayerSource layer) {
        // A source already added (by equals and hashCode) is ignored; use updateLayer to replace
        // it.
        if (tileLayers.containsKey(layer)) {
            return;
        }
        OnlineTileLayer tiles = new OnlineTileLayer(context, new TileCacheConfig(context, layer.getMinZoom(), layer.getMaxZoom()), mapView);
        // A tile size of 0 or less falls back to 256.
        int tileSize = layer.getTileSize() > 0 ? layer.getTileSize() : 256;
        // Captured now: the first layer gets 0, the second 1, and so on.
        final float zIndex = tileLayers.size();
        tiles.setTileSource(new ParamTileSource(layer.getName(), layer.getMinZoom(), layer.getMaxZoom(), tileSize, new ParamTileSource.Parameters() {
            @Override
            public String getTileUrl(int x, int y, int zoom) {
                // A source without a URL for this tile yields null instead of a string.
                URL url = layer.getTileUrl(x, y, zoom);
                return url != null ? url.toString() : null;
            }

            @Override
            public float getZIndex() {
                return zIndex;
            }
        }));
        // Tiles come only from download; no other provider type is added.
        tiles.addTask(TileLayer.ProviderType.DOWNLOAD);
        TileOverlay overlay = new TileOverlay(tiles, mapView.viewHolder);
        // Visibility is read once here; a changed source needs updateLayer to take effect.
        overlay.visible = layer.isVisible();
        tileLayers.put(layer, overlay);
        mapView.overlays.add(overlay);
        // The overlay is recorded and in the view's list before onAdd is called.
        overlay.onAdd(mapView);
        invalidate();
    }

    @Override
    public void removeLayer(TileLayerSource layer) {
        // remove returns null for a layer never added, so nothing else happens then.
        TileOverlay overlay = tileLayers.remove(layer);
        if (overlay != null) {
            overlay.onRemove(mapView);
            mapView.overlays.remove(overlay);
            invalidate();
        }
    }

    /**
     * Replaces the layer of the same name by the given one.
     */
    @Override
    public void updateLayer(TileLayerSource replacement) {
        for (TileLayerSource layer : new ArrayList<>(tileLayers.keySet())) {
            // Matches by identity or by equal non-null name; a layer without a name is only
            // replaced by itself. The replacement then gets a z-index from the count left after
            // removals.
            if (layer == replacement || (layer.getName() != null && layer.getName().equals(replacement.getName()))) {
                removeLayer(layer);
            }
        }
        addLayer(replacement);
    }

    @Override
    public boolean isMapLoaded() {
        // The view exists from the constructor on, so there is nothing to wait for.
        return true;
    }

    @Override
    public void runWhenMapIsLoaded(Runnable runnable) {
        mainHandler.post(runnable);
    }

    @Override
    public void clear() {
        // Copies are iterated because the remove methods change these maps; iterating the maps
        // themselves would throw ConcurrentModificationException. Layer markers leave
        // locationMarkers during the first loop, so the second loop only meets markers from
        // addMarker.
        for (MarkerLayer layer : new ArrayList<>(mapData.keySet())) {
            removeMapData(layer);
        }
        for (Location location : new ArrayList<>(locationMarkers.keySet())) {
            removeMarker(location);
        }
        for (Navigable item : new ArrayList<>(liveMarkers.keySet())) {
            removeMarker(item);
        }
        // The listener hears onCleared only after everything is removed.
        if (callback != null) {
            callback.listener.onCleared();
        }
        invalidate();
    }

    /**
     * The map type follows the tile layers added for it.
     */
    @Override
    public void setMapMode(MapType mapType) {
        this.mapType = mapType;
    }

    @Override
    public void addMapData(MarkerLayer markerLayer) {
        // A second add is ignored, so onAttached is called once per layer.
        if (mapData.containsKey(markerLayer)) {
            return;
        }
        // The empty list must exist before drawMapData, which treats a missing key as not added.
        mapData.put(markerLayer, new ArrayList<>());
        drawMapData(markerLayer);
        if (markerLayer.listener != null) {
            markerLayer.listener.onAttached(markerLayer);
        }
    }

    public void drawMapData(MarkerLayer markerLayer) {
        List<MapObject> drawn = mapData.get(markerLayer);
        // Null means the layer was never added, a non-empty list that it is already drawn.
        if (drawn == null || !drawn.isEmpty()) {
            return;
        }
        if (markerLayer.markers != null) {
            for (MapMarker mapMarker : markerLayer.copyMarkers()) {
                GroupMarker marker = new GroupMarker(context, mapMarker, mapMarker.icon, this);
                marker.addTo(context, mapView);
                locationMarkers.put(mapMarker.location, marker);
                drawn.add(marker);
            }
        }
        if (markerLayer.layers != null) {
            // Only polylines and circles are drawn; other kinds of layer are skipped.
            for (Scalable layer : new ArrayList<Scalable>(markerLayer.layers)) {
                if (layer instanceof MapPolyline) {
                    PolylineComponent component = new PolylineComponent(new PolylineData((MapPolyline) layer, this));
                    component.bind(context, mapView);
                    drawn.add(component);
                } else if (layer instanceof MapCircle) {
                    CircleComponent component = new CircleComponent(new CircleData(this, (MapCircle) layer));
                    component.bind(context, mapView);
                    drawn.add(component);
                }
            }
        }
        invalidate();
    }

    public void undrawMapData(MarkerLayer markerLayer) {
        List<MapObject> drawn = mapData.get(markerLayer);
        if (drawn == null) {
            return;
        }
        for (MapObject object : drawn) {
            // Objects without an overlay are still invalidated and dropped from the list.
            MapOverlay overlay = object.getOverlay();
            if (overlay != null) {
                mapView.overlays.remove(overlay);
            }
            if (object instanceof MarkerBase) {
                // Removing through values() drops one entry mapping to this marker, which clears
                // the location once it was drawn by the layer.
                locationMarkers.values().remove(object);
            }
            object.invalidate();
        }
        // The key stays, so the layer still counts as added and can be drawn again.
        drawn.clear();
        invalidate();
    }

    @Override
    public void removeMapData(MarkerLayer markerLayer) {
        undrawMapData(markerLayer);
        // onDetached is sent only if the layer had been added.
        if (mapData.remove(markerLayer) != null && markerLayer.listener != null) {
            markerLayer.listener.onDetached(markerLayer);
        }
    }

    @Override
    public List<Location> getAddedLocations() {
        // A copy in insertion order, so callers cannot change the map through it.
        return new ArrayList<>(locationMarkers.keySet());
    }

    @Override
    public boolean hasMapData(MarkerLayer markerLayer) {
        return mapData.containsKey(markerLayer);
    }

    @Override
    public void bringToFront() {
        refreshMap();
    }

    @Override
    public InfoBoxHost addMarker(MapMarker location) {
        // A marker already at this location is removed first, so each location has one marker.
        removeMarker(location.location);
        GroupMarker marker = new GroupMarker(context, location, location.icon, this);
        marker.addTo(context, mapView);
        locationMarkers.put(location.location, marker);
        invalidate();
        return marker;
    }

    @Override
    public InfoBoxHost addMarker(LiveMapMarker location) {
        // Same rule per vehicle: an older live marker for it is removed first.
        removeMarker(location.vehicle);
        BitmapMarker marker = new BitmapMarker(context, location, location.icon, location.selectedIcon, this);
        marker.addTo(context, mapView);
        liveMarkers.put(location.vehicle, marker);
        invalidate();
        return marker;
    }

    @Override
    public void removeMarker(Location location) {
        MarkerBase marker = locationMarkers.remove(location);
        if (marker != null) {
            // The view loses the overlay and the marker is invalidated; unknown keys do nothing.
            mapView.overlays.remove(marker.getOverlay());
            marker.invalidate();
            invalidate();
        }
    }

    @Override
    public void removeMarker(Navigable item) {
        BitmapMarker marker = liveMarkers.remove(item);
        if (marker != null) {
            mapView.overlays.remove(marker.getOverlay());
            marker.invalidate();
            invalidate();
        }
    }

    @Override
    public boolean isTiltEnabled() {
        return false;
    }

    /**
     * 0: the map can always be shown.
     */
    @Override
    public int getStatusCode() {
        return 0;
    }

    @Override
    public int getNumMapLines() {
        // Counts polylines drawn for marker layers; circles and markers are not counted.
        int lines = 0;
        for (List<MapObject> drawn : mapData.values()) {
            for (MapObject object : drawn) {
                if (object instanceof PolylineComponent) {
                    lines++;
                }
            }
        }
        return lines;
    }

    @Override
    public GeoPoint fromPixels(float x, float y) {
        // Screen pixels are turned into a position through the current projection.
        return projection().toGeoPoint(x, y);
    }

    @Override
    public Point toPixels(GeoPoint geoPoint, Point point) {
        return projection().toScreenPoint(geoPoint, point);
    }

    @Override
    public boolean isRotationEnabled() {
        // Read from the view on each call.
        return mapView.rotationEnabled;
    }

    @Override
    public void setInfoWindowEnabled(boolean enabled) {
        infoWindowEnabled = enabled;
    }

    @Override
    public boolean isInfoWindowEnabled() {
        return infoWindowEnabled;
    }
}
