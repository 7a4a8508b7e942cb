package app.map.overlay2;

import android.content.Context;

import app.common.LocationMarkerIcon;
import app.data.request.location.LocationSearchRequest;
import app.hci.util.HciUtils;
import app.map.overlay.MapMarker;
import app.map.overlay.MarkerAnchorType;
import app.net.http.HttpRequester;
import app.push.subscription.SortablePoint;

import de.talnolor.data.GeoPoint;
import de.talnolor.data.Location;
import de.talnolor.maps.pojo.QuickSelectionItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loads, in its own thread, the locations (stops and places) that the map shows: those in an area
 * of the map, or those around a point, as the map's settings select them (products, layers). The
 * listeners get them as map markers.
 */
public class MapRegistration extends Thread {

    /**
     * Told when a loading starts, of the markers found (null when there are none to show) and of
     * a failure.
     */
    public interface LocationsListener {
        /**
         * A loading starts; nothing to do by default.
         */
        default void onStart() {
        }

        void onLocationsReceived(Vector<MapMarker> markers);

        /**
         * There is nothing to show (no area); by default told as an empty result (null).
         */
        default void onLocationsCleared() {
            onLocationsReceived(null);
        }

        /**
         * The loading failed; by default the shown markers stay.
         */
        default void onError() {
        }

        /**
         * A loading has ended, whatever its outcome; nothing to do by default.
         */
        default void onFinished() {
        }
    }

    public final Context context;
    public final MapScreenConfig config;
    public final MapSettings settings;
    public final GeoPoint[] bounds;
    public final GeoPoint center;
    public final int radius;
    public final boolean includeDetails;
    public final List<LocationsListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * When set, the markers are sorted by their distance from this point.
     */
    public SortablePoint sortablePoint;
    public volatile boolean loading = true;

    /**
     * Loads the locations in the area the bounds span.
     */
    public MapRegistration(Context context, LocationsListener listener, MapScreenConfig config, MapSettings settings,
                           GeoPoint[] bounds, boolean includeDetails) {
        this(context, listener, config, settings, bounds, null, -1, includeDetails);
    }

    /**
     * Loads the locations within the radius (in meters) around the center, or, without a center,
     * in the area the bounds span.
     */
    public MapRegistration(Context context, LocationsListener listener, MapScreenConfig config, MapSettings settings,
                           GeoPoint[] bounds, GeoPoint center, int radius, boolean includeDetails) {
        super("MapRegistration");
        this.context = context.getApplicationContext();
        this.config = config;
        this.settings = settings;
        this.bounds = bounds;
        this.center = center;
        this.radius = radius;
        this.includeDetails = includeDetails;
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void run() {
        loading = true;
        for (LocationsListener listener : listeners) {
            listener.onStart();
        }
        try {
            LocationSearchRequest searchRequest = buildRequest();
            if (searchRequest == null) {
                for (LocationsListener listener : listeners) {
                    listener.onLocationsCleared();
                }
                return;
            }
            Vector<Location> locations = HciUtils.searchLocationsInArea(context, searchRequest, new HttpRequester(context), null);
            if (isInterrupted()) {
                return;
            }
            deliver(toMarkers(locations));
        } catch (Exception e) {
            if (!isInterrupted()) {
                for (LocationsListener listener : listeners) {
                    listener.onError();
                }
            }
        } finally {
            loading = false;
            for (LocationsListener listener : listeners) {
                listener.onFinished();
            }
        }
    }

    /**
     * The search for the area or point, with the layers switched on in the settings; null when
     * there is no area to search.
     */
    public LocationSearchRequest buildRequest() {
        LocationSearchRequest searchRequest = new LocationSearchRequest();
        if (center != null) {
            searchRequest.point = center;
            searchRequest.maxDistance = radius;
            searchRequest.mode = 1;
        } else if (bounds != null && bounds.length >= 2) {
            searchRequest.boundingBox = true;
            searchRequest.firstCorner = bounds[0];
            searchRequest.secondCorner = bounds[1];
        } else {
            return null;
        }
        searchRequest.includeDetails = includeDetails;
        if (settings != null) {
            searchRequest.zoomLevel = settings.zoomLevel;
            List<String> layers = new ArrayList<>();
            for (QuickSelectionItem item : settings.quickSelectionItems.values()) {
                if (item.getLayerRef() != null && settings.isItemEnabled(item)) {
                    layers.add(item.getLayerRef().getId());
                }
            }
            searchRequest.layers = layers;
        }
        return searchRequest;
    }

    /**
     * Markers for the locations that the settings' product filter lets through, nearest first
     * when a point to sort by is set.
     */
    public Vector<MapMarker> toMarkers(Vector<Location> locations) {
        Vector<MapMarker> markers = new Vector<>();
        if (locations == null) {
            return markers;
        }
        int productMask = settings != null ? settings.productMask : 0;
        List<Location> shown = new ArrayList<>();
        for (Location location : locations) {
            if (productMask != 0 && location.getType() == 1 && (location.getProductMask() & productMask) == 0) {
                continue;
            }
            shown.add(location);
        }
        if (sortablePoint != null) {
            final SortablePoint point = sortablePoint;
            Collections.sort(shown, Comparator.comparingLong(location -> {
                long dx = location.getPoint().getLongitudeE6() - (long) point.x;
                long dy = location.getPoint().getLatitudeE6() - (long) point.y;
                return dx * dx + dy * dy;
            }));
        }
        for (Location location : shown) {
            markers.add(new MapMarker(location, new LocationMarkerIcon(context, location).createBitmap(), MarkerAnchorType.NORMAL));
        }
        return markers;
    }

    public void deliver(Vector<MapMarker> markers) {
        for (LocationsListener listener : listeners) {
            listener.onLocationsReceived(markers);
        }
    }
}
