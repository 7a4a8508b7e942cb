package de.talnolor.maps.manager;

import android.content.Context;
import android.widget.Toast;

import app.util.AppUtils;
import app.common.GeoUtils;
import app.push.subscription.Connection;
import app.push.subscription.ConnectionList;
import app.push.subscription.SectionList2;
import app.push.subscription.SortablePoint;
import app.events.request.RequestError;
import app.connection.EmptyConnectionListener;
import app.connection.ConnectionLoader;
import app.connection.OnlineLoader;
import app.map.overlay.MapMarker;
import app.map.floor.FloorChooserViewModel;
import map.listener.EmptyMapEventListener;
import app.livemap.IndoorLevelUpdater;
import app.livemap.MapLayerManager;
import app.map.overlay2.MapRegistration;
import app.map.overlay2.MarkerLayer;
import app.map.overlay2.RouteMarkerOverlay;
import app.map.tile.UrlTileLayer;
import app.map.overlay3.AreaItem;

import de.talnolor.data.GeoPoint;
import de.talnolor.data.GeoRect;
import de.talnolor.data.Location;
import de.talnolor.maps.floorchooser.FloorChooserView;
import de.talnolor.maps.screen.BasicMapScreen;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Reacts to location changes and the map view and provides indoor data if possible.
 */
public class IndoorMapLevelManager implements LifecycleObserver {
    /**
     * a provider to easily load indoor data
     */
    public ConnectionLoader indoorDataLoader;
    /**
     * the current view on the map (needed to determine the relevant indoor data)
     */
    public AreaItem mapView;
    public MarkerLayer mapData;
    /**
     * We can currently load only one level at once.
     * Thus, as soon as we need to load another one, the current has to be skipped.
     */
    public IndoorMapLoadCallback currentLoadCallback;
    /**
     * the underlying map screen
     */
    public final BasicMapScreen mapScreen;
    public UrlTileLayer overlayLayer;
    /**
     * A listener to get all locations of currently visible map objects
     */
    public MapRegistration.LocationsListener mapObjectsListener = new MapObjectsListener();
    /**
     * A listener to get the current view State of the map
     */
    public MapStateListener mapStateListener = new MapStateListener();
    /**
     * The most recently updated location. Used if there is no new locations on the map.
     */
    public volatile Location lastLocation;
    public final MapLayerManager layerManager;
    public Map<String, Connection> loadedLevels;
    public FloorChooserView.FloorChosenListener floorChangeListener;

    public IndoorMapLevelManager(BasicMapScreen mapScreen, MapLayerManager layerManager, LifecycleOwner lifecycleOwner) {
        this.loadedLevels = Collections.synchronizedMap(new HashMap<>());
        this.floorChangeListener = new FloorChooserView.FloorChosenListener() {
            @Override
            public void onFloorChosen(SortablePoint floor) {
                if (mapData instanceof RouteMarkerOverlay) {
                    // A level already loaded is shown from the cache without a new request.
                    if (floor != null && loadedLevels.containsKey(floor.toKey())) {
                        mapScreen.removeMapData(mapData);
                        mapScreen.addMapDataForItem(loadedLevels.get(floor.toKey()));
                    } else {
                        // there is no route data to load yet, so reload if possible
                        Connection conn = ((RouteMarkerOverlay) mapData).route;

                        // Only one load runs at a time, so the pending callback is detached before
                        // a new one is added.
                        if (currentLoadCallback != null) {
                            indoorDataLoader.removeListener(currentLoadCallback);
                            indoorDataLoader.notifyListeners();
                        }

                        // A null floor gives a null level key, and such a result is shown but
                        // never cached.
                        currentLoadCallback = new IndoorMapLoadCallback(floor != null ? floor.toKey() : null,
                                null);
                        indoorDataLoader.addListener(currentLoadCallback);
                        indoorDataLoader.failConnection(conn, null, floor);
                    }
                }

                // Runs for every chosen floor, whatever the type of mapData.
                selectLevel(floor);
            }
        };
        this.mapScreen = mapScreen;
        this.layerManager = layerManager;
        lifecycleOwner.getLifecycle().addObserver(this);

        Context ctx = mapScreen.getContext();
        indoorDataLoader = new OnlineLoader(ctx, null);
    }

    public final void selectLevel(SortablePoint floor) {
        boolean changed;
        if (floor != null) {
            //old id compared/id changed
            changed = !(layerManager.callback != null && floor.toKey().equals(layerManager.callback.toKey()));
        } else {
            //new not existing, changed if an old one existed
            changed = layerManager.callback != null;
        }
        // The floor is stored even when unchanged, but refresh and updater run only on a change.
        layerManager.callback = floor;
        if (changed) {
            layerManager.scheduleRefresh();
            app.common.AppUtils.runOnMainThread(new IndoorLevelUpdater(this, floor));
        }
    }

    @SuppressWarnings("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void start() {
        layerManager.layerListeners.add(mapObjectsListener);
        mapScreen.mapListeners.add(mapStateListener);
        if (mapScreen.floorChooser != null) {
            mapScreen.floorChooser.floorChosenListeners.add(floorChangeListener);
        }
    }

    @SuppressWarnings("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void stop() {
        // Mirrors start() so that listeners don't pile up across start/stop cycles.
        layerManager.layerListeners.remove(mapObjectsListener);
        mapScreen.removeMapListener(mapStateListener);
        if (mapScreen.floorChooser != null) {
            mapScreen.floorChooser.floorChosenListeners.remove(floorChangeListener);
        }
    }

    /**
     * Finds all locations that are relevant for displaying indoor maps.
     *
     * @param markers the markers to analyze/filter
     * @return a list of all locations that are contained in the given locations and contained in the current view of the map.
     */
    public static List collectObjectsInView(IndoorMapLevelManager manager, Vector<MapMarker> markers) {
        // Fails fast on a null manager before any marker is read.
        if (manager == null) {
            throw new NullPointerException();
        }

        List allObjects = new LinkedList<>();

        if (markers != null) {
            allObjects.addAll(markers);
        }

        if (manager.mapData != null) {
            // filter out only those markers that are on the map
            markers = manager.mapData.copyMarkers();

            GeoPoint[] points = null;
            if (manager.mapView != null)
                points = manager.mapView.getPoints();

            // Filtering needs exactly two non-null corners; otherwise no mapData marker is added.
            if (points != null && points.length == 2 && points[0] != null && points[1] != null) {
                GeoRect rect = new GeoRect(points[1], points[0]);

                for (MapMarker m : markers) {
                    if (AppUtils.isPointInRect(m.location.getPoint(), rect)) {
                        allObjects.add(m);
                    }
                }
            }
        }

        return allObjects;
    }

    /**
     * Determines the levels of the most relevant indoor location near the map center
     * and updates the level selection and the floor chooser accordingly.
     */
    public static void updateFloors(IndoorMapLevelManager manager, List markerLocations) {
        // Without a context or network, nothing is changed, including the chooser.
        if (manager.mapScreen.getContext() == null || !app.common.AppUtils.isNetworkConnected(manager.mapScreen.getContext())) {
            return;
        }
        List<SortablePoint> levels = null;

        // Below 12, levels stays null, so the level is deselected and the chooser gets an empty
        // list. A NaN zoom passes this check.
        if (manager.mapView != null && !(manager.mapView.getZoom() < 12.0f)) {
            Location location = null;
            int minFloor = Integer.MAX_VALUE;
            long distance;
            int maxCount;

            for (Object item : markerLocations) {
                MapMarker m = (MapMarker) item;
                if (m == null || m.location == null) {
                    continue;
                }
                Location loc = m.location;
                if (loc.getMainMast() != null) {
                    loc = loc.getMainMast();
                }
                SectionList2 floorInfo = loc.getFloorInfo();
                if (floorInfo == null) {
                    continue;
                }

                List<SortablePoint> sections = floorInfo.flattenSections();
                maxCount = 0;
                int levelCount = 0;
                int lookup = Integer.MIN_VALUE;
                int minWorkFloor = Integer.MAX_VALUE;

                for (SortablePoint p : sections) {
                    if (p == null) // something's wrong; let's at least survive this
                        continue;
                    // Counts runs of equal x in the order flattenSections returns them, so
                    // maxCount <= 1 below means every non-null section shares one x; the same x
                    // split by another value counts twice.
                    if (p.x != lookup) {
                        ++maxCount;
                        lookup = p.x;
                    }
                    minWorkFloor = Math.min(minWorkFloor, p.y);
                    // levelCount is only a flag: it becomes 1 once any section is not (0, 0).
                    if (p.x != 0 || p.y != 0)
                        levelCount = 1;
                }

                if (levelCount != 0 && maxCount <= 1) {
                    boolean isOnlySub = true;
                    for (SortablePoint p : sections) {
                        if (p == null) // something's wrong; let's at least survive this
                            continue;
                        // The location is used only if some section on its lowest y has a non-zero
                        // order; these are the same sections later offered as levels.
                        if (p.y == minWorkFloor && p.order != 0) {
                            isOnlySub = false;
                        }
                    }

                    if (isOnlySub) {
                        continue;
                    }
                    if (location != null) {
                        distance = manager.distanceToCenter(loc);
                        long distanceOld = manager.distanceToCenter(location);
                        // On equal distance the earlier marker wins. A location without a point,
                        // or a view without a center, gives Long.MAX_VALUE, so it never replaces
                        // one already found.
                        if (distance >= distanceOld) {
                            // already found a nearer location using indoor maps
                            continue;
                        }
                    }
                    location = loc;
                    minFloor = minWorkFloor;
                }
            }

            if (location == null && manager.lastLocation != null) {
                // reuse the last found location and just check, whether it's still in the range
                distance = manager.distanceToCenter(manager.lastLocation);
                // distanceToCenter works in meters, so the last location is kept only while it is
                // under 2000 m from the center; at exactly 2000 it is dropped.
                maxCount = 2000;
                if (distance < (long) maxCount) {
                    SectionList2 floorInfo = manager.lastLocation.getFloorInfo();
                    if (floorInfo != null) {
                        List<SortablePoint> floors = floorInfo.flattenSections();
                        minFloor = Integer.MAX_VALUE;
                        for (SortablePoint p : floors) {
                            if (p == null) // something's wrong; let's at least survive this
                                continue;
                            // Unlike the marker loop, this path takes the lowest y over all
                            // sections with no order check.
                            minFloor = Math.min(minFloor, p.y);
                        }

                        location = manager.lastLocation;
                    }
                } else {
                    manager.lastLocation = null;
                }
            }

            if (location != null) {
                manager.lastLocation = location;
                levels = new LinkedList<>();
                SectionList2 floorInfo = location.getFloorInfo();

                if (floorInfo != null) {
                    for (SortablePoint p : floorInfo.flattenSections()) {
                        if (p != null && p.y == minFloor && p.order != 0) {
                            levels.add(p);
                        }
                    }
                } else {
                    levels = null;
                }
            }
        }

        FloorChooserViewModel model = manager.mapScreen.floorLevelModel;

        if (levels != null && model != null) {
            // One level is selected directly. With several, the current floor is kept only if its
            // key is still offered, otherwise the model is cleared. Zero levels deselect.
            if (levels.size() == 1) {
                manager.selectLevel(levels.get(0));
            } else if (levels.size() > 1) {
                SortablePoint currentFloor = model.selectedFloorLiveData.getValue();
                boolean floorOk = false;
                if (currentFloor != null) {
                    for (SortablePoint l : levels) {
                        if (l.toKey().equals(currentFloor.toKey())) {
                            floorOk = true;
                        }
                    }
                }

                if (floorOk) {
                    // reselect current floor
                    manager.selectLevel(model.selectedFloorLiveData.getValue());
                } else {
                    // unselect current floor, as it doesn't exist anymore
                    model.selectedFloorLiveData.setValue(null);
                    manager.selectLevel(null);
                }
            } else {
                manager.selectLevel((SortablePoint) null);
            }
        } else {
            manager.selectLevel((SortablePoint) null);
        }

        // levels is reassigned below, so the lambda captures this copy; updateIndoorEnabled still
        // sees null rather than the empty list.
        final List temp = levels;
        app.common.AppUtils.runOnMainThread(() -> manager.updateIndoorEnabled(temp));

        model = manager.mapScreen.floorLevelModel;
        if (model != null) {
            if (levels == null) {
                levels = new ArrayList<>();
            }
            // Sorting in place also reorders the list handed to updateIndoorEnabled, which reads
            // only its size.
            Collections.sort(levels);

            model.floorsLiveData.setValue(levels);
        }
    }

    public void updateIndoorEnabled(List levels) {
        // The map component's indoor flag becomes true exactly when there are no levels, null or
        // empty.
        final boolean levelsExist = levels == null || levels.size() == 0;
        if (mapScreen.mapComponent != null)
            mapScreen.mapComponent.setIndoorEnabled(levelsExist);
    }

    /**
     * @param location the location to check
     * @return the distance from that location to the center of the current map view
     * (or {@link Long#MAX_VALUE} if there is no center or the location has no point)
     */
    public final long distanceToCenter(Location location) {
        GeoPoint p = location.getPoint();
        GeoPoint mapCenter = null;

        if (mapView != null)
            mapCenter = mapView.getCenter();

        long distance = Long.MAX_VALUE;
        if (p != null && mapCenter != null) {
            distance = GeoUtils.distanceMeters(p, mapCenter);
        }
        return distance;
    }

    /**
     * Is notified about all currently visible map objects
     */
    public class MapObjectsListener implements MapRegistration.LocationsListener {
        @Override
        public void onLocationsReceived(Vector<MapMarker> newLocations) {
            updateFloors(IndoorMapLevelManager.this, collectObjectsInView(IndoorMapLevelManager.this, newLocations));
        }

        @Override
        public void onLocationsCleared() {
            // don't do anything
        }

        @Override
        public void onError() {
            // don't do anything
        }
    }

    /**
     * Whenever the user interacts with the view on the map (zooming, moving, ...),
     * this needs to be tracked, as it influences the set of indoor maps that should be loaded.
     */
    public class MapStateListener extends EmptyMapEventListener {
        @Override
        public void onMapViewChanged(AreaItem poly) {
            mapView = poly;
            // While the layer is enabled, this event only records the view.
            if (!layerManager.isLayerEnabled()) {
                updateFloors(IndoorMapLevelManager.this, collectObjectsInView(IndoorMapLevelManager.this, null));
            }
        }
    }

    /**
     * Handles all callbacks from loading indoor maps and adds result to map.
     */
    public class IndoorMapLoadCallback extends EmptyConnectionListener {
        /**
         * the level to load
         */
        public String levelId;

        public IndoorMapLoadCallback(String levelToLoad, IndoorLevelUpdater updater) {
            levelId = levelToLoad;
        }

        @Override
        public void onError(RequestError error) {
            // The toast is built on the main thread and skipped once the screen has no context.
            app.common.AppUtils.runOnMainThread(() -> {
                Context ctx = mapScreen.getContext();
                if (ctx != null) {
                    CharSequence msg = AppUtils.getErrorText(ctx, error);
                    Toast.makeText(ctx,
                            msg,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onConnectionUpdate(final Connection result, ConnectionList gIns) {
            // set the current loaded level as loaded
            if (levelId != null && !loadedLevels.containsKey(levelId)) {
                loadedLevels.put(levelId, result);
            }

            // Swapping map data happens on the main thread. The cache update above does not.
            app.common.AppUtils.runOnMainThread(() -> {
                mapScreen.removeMapData(mapData);
                mapScreen.addMapDataForItem(result);
            });

        }
    }
}
