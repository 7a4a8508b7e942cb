/*
 * Feeds favorite locations from the location history into the generic loading of MapDataLoader.
 * The history cache's LiveData is mapped through FavoriteLocationMapper, so each history change
 * yields the current favorite list. Each location then becomes a LocationOverlay with favorite
 * anchoring, raised priority, a slightly lifted z-index and a localized label. Whether favorites
 * load at all is fixed at construction from the screen config.
 */
package app.livemap;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import app.data.location.Cache;
import app.data.location.History;
import app.map.overlay.MapComponentCallbacks;
import app.map.overlay.MapMarker;
import app.map.overlay.MarkerAnchorType;
import app.map.overlay2.LocationOverlay;
import app.map.overlay2.MapScreenConfig;
import app.map.overlay2.MarkerLayer;

import de.talnolor.common.R;
import de.talnolor.data.Location;

import java.util.List;

/**
 * MapDataLoader which shows favorite locations (aka History data) on the map
 */
public final class FavoriteMapLoader extends MapDataLoader<Location> {

    public final LiveData<List<Location>> locations;
    public final boolean favoritesEnabled;

    public FavoriteMapLoader(MapScreenConfig config, MapComponentCallbacks mapLoadingCallback) {
        super(mapLoadingCallback);

        Cache<Location> history = History.getLocationHistory();
        // Transformations.map applies the mapper on the main thread for each history emission, and
        // only while the result has active observers.
        locations = Transformations.map(history.getLiveData(), FavoriteLocationMapper.INSTANCE);

        // Read once here; isEnabled keeps returning this value, and MapDataLoader.startObserving
        // checks it before subscribing.
        favoritesEnabled = config.isFavoritesShown();
    }

    @Override
    public boolean isEnabled() {
        return favoritesEnabled;
    }

    @Override
    public LiveData<List<Location>> getLocations() {
        return locations;
    }

    @Override
    public MarkerLayer toMapData(Location data, Context context) {

        MarkerAnchorType anchorType = MarkerAnchorType.FAVORITE;

        MarkerLayer layer = new LocationOverlay(context, data, anchorType, loadingCallback);
        for (MapMarker locationParams : layer.copyMarkers()) {
            locationParams.priority = 2000;
            // Offsets each marker by 0.001 above its location's own z-index, e.g. 5.0 becomes
            // 5.001.
            locationParams.setZIndex(locationParams.location.getZIndex() + .001f);
            locationParams.label =
                    context.getString(R.string.haf_map_favorite_marker_description,
                            locationParams.location.getName());
        }
        return layer;
    }
}
