// Stand-in for the Google map that Play services would draw (not available under Robolectric): the delegate behind a
// real com.google.android.gms.maps.GoogleMap. It keeps the camera, markers, polylines, circles and settings the app
// sets, works out the camera for CameraUpdateFactory's updates with Web Mercator arithmetic, and lets StandInMapView
// draw them plainly. The obfuscated interfaces it implements are those of play-services-maps 19.0.0.
package stubs.maps;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzae;
import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.internal.maps.zzam;
import com.google.android.gms.internal.maps.zzap;
import com.google.android.gms.internal.maps.zzau;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.internal.maps.zzl;
import com.google.android.gms.internal.maps.zzs;
import com.google.android.gms.internal.maps.zzv;
import com.google.android.gms.internal.maps.zzy;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.ILocationSourceDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzaj;
import com.google.android.gms.maps.internal.zzal;
import com.google.android.gms.maps.internal.zzan;
import com.google.android.gms.maps.internal.zzat;
import com.google.android.gms.maps.internal.zzav;
import com.google.android.gms.maps.internal.zzd;
import com.google.android.gms.maps.internal.zzp;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.FeatureLayerOptions;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PinConfig;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * Each CameraUpdateFactory update is a lambda that apply evaluates against the current camera and
 * then clamps to the zoom preferences and the target bounds. Adding, removing or clearing objects,
 * and setting padding, the map type or my-location, ask the attached view to repaint.
 * installFactories has to run before the app builds any CameraUpdate or BitmapDescriptor. Until
 * attach gives a laid-out view, the projection uses the whole screen's size and a density of 1.
 */
public class StandInMapDelegate implements IGoogleMapDelegate {
    /** Side of a world tile in dp at zoom 0, as on Google's map. */
    public static final double TILE_DP = 256;

    public StandInMapView view;
    public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    public final List<StandInMapObjects.MarkerState> markers = new ArrayList<>();
    public final List<StandInMapObjects.PolylineState> polylines = new ArrayList<>();
    public final List<StandInMapObjects.CircleState> circles = new ArrayList<>();
    public final List<StandInMapObjects.TileOverlayState> tileOverlays = new ArrayList<>();
    public final UiSettingsState uiSettings = new UiSettingsState();
    public int mapType = GoogleMap.MAP_TYPE_NORMAL;
    public int colorScheme;
    public float minZoomPreference = 2f;
    public float maxZoomPreference = 21f;
    public LatLngBounds cameraTargetBounds;
    public int paddingLeft, paddingTop, paddingRight, paddingBottom;
    public boolean myLocationEnabled, indoorEnabled = true, buildingsEnabled = true, trafficEnabled, watermarkEnabled = true;
    public String contentDescription;
    public Location myLocation;
    public ILocationSourceDelegate locationSource;
    public zzan mapClickListener;
    public zzav markerClickListener;
    public zzp cameraIdleListener;

    /**
     * Gives CameraUpdateFactory and BitmapDescriptorFactory the stand-in factories that Play services would give them.
     */
    public static void installFactories() {
        CameraUpdateFactory.zza(new CameraUpdates());
        BitmapDescriptorFactory.zza(new Bitmaps());
    }

    public void attach(StandInMapView view) {
        this.view = view;
        redraw();
    }

    public void redraw() {
        if (view != null) {
            view.postInvalidate();
        }
    }

    public void remove(Object object) {
        markers.remove(object);
        polylines.remove(object);
        circles.remove(object);
        tileOverlays.remove(object);
        redraw();
    }

    // --- Web Mercator: world pixels of the camera's zoom, screen pixels of the view (bearing and tilt are kept, not drawn)

    public float density() {
        return view != null ? view.getResources().getDisplayMetrics().density : 1f;
    }

    public int width() {
        if (view != null && view.getWidth() > 0) {
            return view.getWidth();
        }
        DisplayMetrics metrics = android.content.res.Resources.getSystem().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public int height() {
        if (view != null && view.getHeight() > 0) {
            return view.getHeight();
        }
        DisplayMetrics metrics = android.content.res.Resources.getSystem().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public double worldSize(float zoom) {
        return TILE_DP * density() * Math.pow(2, zoom);
    }

    /** x and y of a position in 0..1 of the world. */
    public static double[] unit(LatLng position) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, position.latitude));
        double sin = Math.sin(Math.toRadians(lat));
        double x = (position.longitude + 180) / 360;
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        return new double[]{x, y};
    }

    public static LatLng fromUnit(double x, double y) {
        double lng = x * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, lng);
    }

    public Point toScreen(LatLng position) {
        double world = worldSize(camera.zoom);
        double[] p = unit(position);
        double[] c = unit(camera.target);
        double cx = paddingLeft + (width() - paddingLeft - paddingRight) / 2.0;
        double cy = paddingTop + (height() - paddingTop - paddingBottom) / 2.0;
        return new Point((int) Math.round(cx + (p[0] - c[0]) * world), (int) Math.round(cy + (p[1] - c[1]) * world));
    }

    public LatLng fromScreen(int x, int y) {
        double world = worldSize(camera.zoom);
        double[] c = unit(camera.target);
        double cx = paddingLeft + (width() - paddingLeft - paddingRight) / 2.0;
        double cy = paddingTop + (height() - paddingTop - paddingBottom) / 2.0;
        return fromUnit(c[0] + (x - cx) / world, c[1] + (y - cy) / world);
    }

    /** Pixels that a length in metres covers at a latitude with the current zoom. */
    public double metresToPixels(double metres, double latitude) {
        double metresPerPixel = Math.cos(Math.toRadians(latitude)) * 2 * Math.PI * 6378137 / worldSize(camera.zoom);
        return metres / metresPerPixel;
    }

    public float clampZoom(float zoom) {
        return Math.max(minZoomPreference, Math.min(maxZoomPreference, zoom));
    }

    public LatLng clampTarget(LatLng target) {
        if (cameraTargetBounds == null) {
            return target;
        }
        double lat = Math.max(cameraTargetBounds.southwest.latitude, Math.min(cameraTargetBounds.northeast.latitude, target.latitude));
        double lng = Math.max(cameraTargetBounds.southwest.longitude, Math.min(cameraTargetBounds.northeast.longitude, target.longitude));
        return new LatLng(lat, lng);
    }

    /** The camera that shows the bounds in a width x height area less the padding on each side. */
    public CameraPosition fit(LatLngBounds bounds, int areaWidth, int areaHeight, int padding) {
        double[] sw = unit(bounds.southwest);
        double[] ne = unit(bounds.northeast);
        double spanX = Math.abs(ne[0] - sw[0]);
        double spanY = Math.abs(sw[1] - ne[1]);
        double usableWidth = Math.max(1, areaWidth - 2 * padding);
        double usableHeight = Math.max(1, areaHeight - 2 * padding);
        double zoomX = spanX > 0 ? Math.log(usableWidth / (spanX * TILE_DP * density())) / Math.log(2) : maxZoomPreference;
        double zoomY = spanY > 0 ? Math.log(usableHeight / (spanY * TILE_DP * density())) / Math.log(2) : maxZoomPreference;
        LatLng center = fromUnit((sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2);
        return new CameraPosition(center, (float) Math.min(zoomX, zoomY), 0f, 0f);
    }

    public void apply(IObjectWrapper update) {
        CameraMove move = ObjectWrapper.unwrap(update);
        CameraPosition next = move.apply(this);
        camera = new CameraPosition(clampTarget(next.target), clampZoom(next.zoom), next.tilt, next.bearing);
        redraw();
        // onCameraIdle runs synchronously inside every moveCamera or animateCamera call, and no
        // move-started or move events are sent; Google's map reports idle afterwards, once the
        // camera has settled.
        if (cameraIdleListener != null) {
            try {
                cameraIdleListener.zzb();
            } catch (android.os.RemoteException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A camera update made by CameraUpdateFactory: the camera it leads to from the map's current one. */
    public interface CameraMove {
        CameraPosition apply(StandInMapDelegate map);
    }

    public static class CameraUpdates implements ICameraUpdateFactoryDelegate {
        static IObjectWrapper wrap(CameraMove move) {
            return ObjectWrapper.wrap(move);
        }

        @Override
        public IObjectWrapper newCameraPosition(CameraPosition position) {
            return wrap(map -> position);
        }

        @Override
        public IObjectWrapper newLatLng(LatLng latLng) {
            return wrap(map -> new CameraPosition(latLng, map.camera.zoom, map.camera.tilt, map.camera.bearing));
        }

        /**
         * Before layout, width and height fall back to the whole screen, so this gives a camera
         * here, whereas Google's map throws IllegalStateException for this update until the map
         * has been laid out.
         */
        @Override
        public IObjectWrapper newLatLngBounds(LatLngBounds bounds, int padding) {
            return wrap(map -> map.fit(bounds, map.width() - map.paddingLeft - map.paddingRight,
                    map.height() - map.paddingTop - map.paddingBottom, padding));
        }

        @Override
        public IObjectWrapper newLatLngBoundsWithSize(LatLngBounds bounds, int width, int height, int padding) {
            return wrap(map -> map.fit(bounds, width, height, padding));
        }

        @Override
        public IObjectWrapper newLatLngZoom(LatLng latLng, float zoom) {
            return wrap(map -> new CameraPosition(latLng, zoom, map.camera.tilt, map.camera.bearing));
        }

        @Override
        public IObjectWrapper scrollBy(float x, float y) {
            return wrap(map -> {
                Point center = map.toScreen(map.camera.target);
                LatLng target = map.fromScreen(Math.round(center.x + x), Math.round(center.y + y));
                return new CameraPosition(target, map.camera.zoom, map.camera.tilt, map.camera.bearing);
            });
        }

        @Override
        public IObjectWrapper zoomBy(float amount) {
            return wrap(map -> new CameraPosition(map.camera.target, map.camera.zoom + amount, map.camera.tilt, map.camera.bearing));
        }

        @Override
        public IObjectWrapper zoomByWithFocus(float amount, int x, int y) {
            return wrap(map -> {
                // the point under the focus stays where it is
                LatLng focus = map.fromScreen(x, y);
                CameraPosition before = map.camera;
                map.camera = new CameraPosition(before.target, before.zoom + amount, before.tilt, before.bearing);
                Point moved = map.toScreen(focus);
                Point center = map.toScreen(before.target);
                LatLng target = map.fromScreen(center.x + moved.x - x, center.y + moved.y - y);
                map.camera = before;
                return new CameraPosition(target, before.zoom + amount, before.tilt, before.bearing);
            });
        }

        @Override
        public IObjectWrapper zoomIn() {
            return zoomBy(1f);
        }

        @Override
        public IObjectWrapper zoomOut() {
            return zoomBy(-1f);
        }

        @Override
        public IObjectWrapper zoomTo(float zoom) {
            return wrap(map -> new CameraPosition(map.camera.target, zoom, map.camera.tilt, map.camera.bearing));
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * BitmapDescriptorFactory's maker: a descriptor wraps the bitmap, the default marker's hue (a Float), a resource id
     * (an Integer) or an asset/file path (a String); StandInMapView draws each.
     */
    public static class Bitmaps implements zzi {
        @Override
        public IObjectWrapper zzd() {
            return ObjectWrapper.wrap(BitmapDescriptorFactory.HUE_RED);
        }

        @Override
        public IObjectWrapper zze(float hue) {
            return ObjectWrapper.wrap(hue);
        }

        @Override
        public IObjectWrapper zzf(String asset) {
            return ObjectWrapper.wrap("asset:" + asset);
        }

        @Override
        public IObjectWrapper zzg(Bitmap bitmap) {
            return ObjectWrapper.wrap(bitmap);
        }

        @Override
        public IObjectWrapper zzh(String file) {
            return ObjectWrapper.wrap("file:" + file);
        }

        @Override
        public IObjectWrapper zzi(String path) {
            return ObjectWrapper.wrap(path);
        }

        @Override
        public IObjectWrapper zzj(PinConfig pinConfig) {
            // The pin configuration is ignored and every pin becomes the default red marker,
            // whereas Google's map draws the configured pin.
            return ObjectWrapper.wrap(BitmapDescriptorFactory.HUE_RED);
        }

        @Override
        public IObjectWrapper zzk(int resourceId) {
            return ObjectWrapper.wrap(resourceId);
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public class UiSettingsState implements IUiSettingsDelegate {
        public boolean compass = true, indoorLevelPicker = true, mapToolbar = true, myLocationButton = true, rotate = true,
                scroll = true, scrollDuringRotateOrZoom = true, tilt = true, zoomControls, zoom = true;

        @Override public void setAllGesturesEnabled(boolean enabled) { rotate = scroll = tilt = zoom = enabled; }
        @Override public void setCompassEnabled(boolean enabled) { compass = enabled; }
        @Override public void setIndoorLevelPickerEnabled(boolean enabled) { indoorLevelPicker = enabled; }
        @Override public void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }
        @Override public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
        @Override public void setRotateGesturesEnabled(boolean enabled) { rotate = enabled; }
        @Override public void setScrollGesturesEnabled(boolean enabled) { scroll = enabled; }
        @Override public void setScrollGesturesEnabledDuringRotateOrZoom(boolean enabled) { scrollDuringRotateOrZoom = enabled; }
        @Override public void setTiltGesturesEnabled(boolean enabled) { tilt = enabled; }
        @Override public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
        @Override public void setZoomGesturesEnabled(boolean enabled) { zoom = enabled; }
        @Override public boolean isCompassEnabled() { return compass; }
        @Override public boolean isIndoorLevelPickerEnabled() { return indoorLevelPicker; }
        @Override public boolean isMapToolbarEnabled() { return mapToolbar; }
        @Override public boolean isMyLocationButtonEnabled() { return myLocationButton; }
        @Override public boolean isRotateGesturesEnabled() { return rotate; }
        @Override public boolean isScrollGesturesEnabled() { return scroll; }
        @Override public boolean isScrollGesturesEnabledDuringRotateOrZoom() { return scrollDuringRotateOrZoom; }
        @Override public boolean isTiltGesturesEnabled() { return tilt; }
        @Override public boolean isZoomControlsEnabled() { return zoomControls; }
        @Override public boolean isZoomGesturesEnabled() { return zoom; }
        @Override public IBinder asBinder() { return null; }
    }

    /**
     * Each call reads the live camera, whereas the Projection from Google's map is a snapshot that
     * does not follow later camera moves.
     */
    public class ProjectionState implements IProjectionDelegate {
        @Override
        public IObjectWrapper toScreenLocation(LatLng latLng) {
            return ObjectWrapper.wrap(toScreen(latLng));
        }

        @Override
        public IObjectWrapper toScreenLocationWithAltitude(LatLng latLng, float altitude) {
            // The altitude is ignored, so the point is the same as the one toScreenLocation gives.
            return ObjectWrapper.wrap(toScreen(latLng));
        }

        @Override
        public LatLng fromScreenLocation(IObjectWrapper point) {
            Point screen = ObjectWrapper.unwrap(point);
            return fromScreen(screen.x, screen.y);
        }

        @Override
        public VisibleRegion getVisibleRegion() {
            // The corners are the view's own corners with no tilt or bearing applied, so the
            // region is always a rectangle, whereas Google's map gives a trapezoid when the camera
            // is tilted.
            LatLng nearLeft = fromScreen(0, height());
            LatLng nearRight = fromScreen(width(), height());
            LatLng farLeft = fromScreen(0, 0);
            LatLng farRight = fromScreen(width(), 0);
            return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    // --- IGoogleMapDelegate

    @Override public float getMaxZoomLevel() { return 21f; }
    /**
     * Both zoom limits are fixed here; Google's map reports a maximum that varies with the map
     * type and the location.
     */
    @Override public float getMinZoomLevel() { return 2f; }
    @Override public int getMapColorScheme() { return colorScheme; }
    @Override public int getMapType() { return mapType; }
    /**
     * Only a location reported by a location source the app has set is returned, so with none set
     * this stays null, whereas Google's map then uses its own location provider.
     */
    @Override public Location getMyLocation() { return myLocationEnabled ? myLocation : null; }
    @Override public IProjectionDelegate getProjection() { return new ProjectionState(); }
    @Override public IUiSettingsDelegate getUiSettings() { return uiSettings; }
    @Override public CameraPosition getCameraPosition() { return camera; }
    @Override public void animateCamera(IObjectWrapper update) { apply(update); }
    @Override public void moveCamera(IObjectWrapper update) { apply(update); }

    @Override
    public void clear() {
        markers.clear();
        polylines.clear();
        circles.clear();
        tileOverlays.clear();
        redraw();
    }

    // the map's lifecycle belongs to the fragment; the stand-in has nothing to start or stop
    @Override public void onCreate(Bundle bundle) { }
    @Override public void onDestroy() { }
    @Override public void onEnterAmbient(Bundle bundle) { }
    @Override public void onExitAmbient() { }
    @Override public void onLowMemory() { }
    @Override public void onPause() { }
    @Override public void onResume() { }
    @Override public void onSaveInstanceState(Bundle bundle) { }
    @Override public void onStart() { }
    @Override public void onStop() { }

    @Override public void resetMinMaxZoomPreference() { minZoomPreference = 2f; maxZoomPreference = 21f; }
    @Override public void setBuildingsEnabled(boolean enabled) { buildingsEnabled = enabled; }
    @Override public void setContentDescription(String description) { contentDescription = description; }
    @Override public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) { cameraTargetBounds = bounds; }

    /**
     * The app's own location source: the stand-in takes the locations it reports and draws them when my-location is on.
     */
    @Override
    public void setLocationSource(ILocationSourceDelegate source) throws android.os.RemoteException {
        if (locationSource != null) {
            locationSource.deactivate();
        }
        locationSource = source;
        if (source != null) {
            source.activate(new zzaj() {
                @Override
                public void zzd(Location location) {
                    myLocation = location;
                    redraw();
                }

                @Override
                public IBinder asBinder() {
                    return null;
                }
            });
        }
    }

    @Override public void setMapColorScheme(int scheme) { colorScheme = scheme; }
    @Override public void setMapType(int type) { mapType = type; redraw(); }
    @Override public void setMaxZoomPreference(float zoom) { maxZoomPreference = zoom; }
    @Override public void setMinZoomPreference(float zoom) { minZoomPreference = zoom; }
    /**
     * No location permission is checked; Google's map throws SecurityException when this is
     * enabled without one.
     */
    @Override public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; redraw(); }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        redraw();
    }

    @Override public void setTrafficEnabled(boolean enabled) { trafficEnabled = enabled; }
    @Override public void setWatermarkEnabled(boolean enabled) { watermarkEnabled = enabled; }
    // camera moves take effect at once, so there is no animation to stop
    @Override public void stopAnimation() { }
    @Override public boolean isBuildingsEnabled() { return buildingsEnabled; }
    @Override public boolean isIndoorEnabled() { return indoorEnabled; }
    @Override public boolean isMyLocationEnabled() { return myLocationEnabled; }
    @Override public boolean isTrafficEnabled() { return trafficEnabled; }
    @Override public boolean setIndoorEnabled(boolean enabled) { indoorEnabled = enabled; return true; }
    // styles colour Google's base map, which the stand-in does not draw
    @Override public boolean setMapStyle(MapStyleOptions style) { return false; }
    @Override public boolean useViewLifecycleWhenInFragment() { return false; }

    @Override
    public zzl addCircle(CircleOptions options) {
        StandInMapObjects.CircleState circle = new StandInMapObjects.CircleState(this, options);
        circles.add(circle);
        redraw();
        return circle;
    }

    // feature layers, ground overlays, polygons, indoor buildings and capabilities come from Google's servers
    @Override public zzs getFeatureLayer(FeatureLayerOptions options) { throw new UnsupportedOperationException("feature layers: not in the map stand-in"); }
    @Override public zzv addGroundOverlay(GroundOverlayOptions options) { throw new UnsupportedOperationException("ground overlays: not in the map stand-in"); }
    @Override public zzy getFocusedBuilding() { return null; }
    @Override public zzae getMapCapabilities() { throw new UnsupportedOperationException("map capabilities: not in the map stand-in"); }

    @Override
    public zzah addMarker(MarkerOptions options) {
        StandInMapObjects.MarkerState marker = new StandInMapObjects.MarkerState(this, options);
        markers.add(marker);
        redraw();
        return marker;
    }

    @Override public zzam addPolygon(PolygonOptions options) { throw new UnsupportedOperationException("polygons: not in the map stand-in"); }

    @Override
    public zzap addPolyline(PolylineOptions options) {
        StandInMapObjects.PolylineState polyline = new StandInMapObjects.PolylineState(this, options);
        polylines.add(polyline);
        redraw();
        return polyline;
    }

    /** Tile overlays are kept (no tiles are fetched: the stand-in draws a plain background). */
    @Override
    public zzau addTileOverlay(TileOverlayOptions options) {
        StandInMapObjects.TileOverlayState overlay = new StandInMapObjects.TileOverlayState(this, options);
        tileOverlays.add(overlay);
        return overlay;
    }

    // capabilities never change on the stand-in
    @Override public void addOnMapCapabilitiesChangedListener(zzal listener) { }
    @Override public void removeOnMapCapabilitiesChangedListener(zzal listener) { }

    @Override
    public void animateCameraWithCallback(IObjectWrapper update, zzd callback) throws android.os.RemoteException {
        apply(update);
        if (callback != null) {
            callback.zzc(); // onFinish (zzb is onCancel)
        }
    }

    @Override
    public void animateCameraWithDurationAndCallback(IObjectWrapper update, int duration, zzd callback) throws android.os.RemoteException {
        // The duration is ignored and the callback finishes at once.
        animateCameraWithCallback(update, callback);
    }

    @Override
    public void getMapAsync(zzat callback) throws android.os.RemoteException {
        callback.zzb(this);
    }

    // the stand-in sends none of the following events (no gestures, info windows, indoor or POI data), so it keeps no listener for them
    @Override public void setInfoWindowAdapter(com.google.android.gms.maps.internal.zzi adapter) { }
    @Override public void setOnCameraChangeListener(com.google.android.gms.maps.internal.zzn listener) { }
    @Override public void setOnCameraIdleListener(zzp listener) { cameraIdleListener = listener; }
    @Override public void setOnCameraMoveCanceledListener(com.google.android.gms.maps.internal.zzr listener) { }
    @Override public void setOnCameraMoveListener(com.google.android.gms.maps.internal.zzt listener) { }
    @Override public void setOnCameraMoveStartedListener(com.google.android.gms.maps.internal.zzv listener) { }
    @Override public void setOnCircleClickListener(com.google.android.gms.maps.internal.zzx listener) { }
    @Override public void setOnGroundOverlayClickListener(com.google.android.gms.maps.internal.zzz listener) { }
    @Override public void setOnIndoorStateChangeListener(com.google.android.gms.maps.internal.zzab listener) { }
    @Override public void setOnInfoWindowClickListener(com.google.android.gms.maps.internal.zzad listener) { }
    @Override public void setOnInfoWindowCloseListener(com.google.android.gms.maps.internal.zzaf listener) { }
    @Override public void setOnInfoWindowLongClickListener(com.google.android.gms.maps.internal.zzah listener) { }
    @Override public void setOnMapClickListener(zzan listener) { mapClickListener = listener; }
    @Override public void setOnMapLoadedCallback(com.google.android.gms.maps.internal.zzap callback) { }
    @Override public void setOnMapLongClickListener(com.google.android.gms.maps.internal.zzar listener) { }
    @Override public void setOnMarkerClickListener(zzav listener) { markerClickListener = listener; }
    @Override public void setOnMarkerDragListener(com.google.android.gms.maps.internal.zzax listener) { }
    @Override public void setOnMyLocationButtonClickListener(com.google.android.gms.maps.internal.zzaz listener) { }
    @Override public void setOnMyLocationChangeListener(com.google.android.gms.maps.internal.zzbb listener) { }
    @Override public void setOnMyLocationClickListener(com.google.android.gms.maps.internal.zzbd listener) { }
    @Override public void setOnPoiClickListener(com.google.android.gms.maps.internal.zzbf listener) { }
    @Override public void setOnPolygonClickListener(com.google.android.gms.maps.internal.zzbh listener) { }
    @Override public void setOnPolylineClickListener(com.google.android.gms.maps.internal.zzbj listener) { }
    @Override public void snapshot(com.google.android.gms.maps.internal.zzbw callback, IObjectWrapper bitmap) { throw new UnsupportedOperationException("snapshots: not in the map stand-in"); }
    @Override public void snapshotForTest(com.google.android.gms.maps.internal.zzbw callback) { throw new UnsupportedOperationException("snapshots: not in the map stand-in"); }
    @Override public IBinder asBinder() { return null; }
}
