package app.livemap;

import android.content.Context;

import androidx.lifecycle.LiveData;

import app.map.overlay.MapComponentCallbacks;
import app.map.overlay2.MapScreenConfig;
import app.map.overlay2.MarkerLayer;
import app.map.overlay2.RalneVikOverlay;

import de.talnolor.data.ralnevik.RalneVikItem;
import de.talnolor.data.ralnevik.RalneVikStore;

import java.util.List;

/**
 * Supplies RalneVikStore items as map markers; enabling follows the realtime flag of MapScreenConfig.
 */
public final class RalneVikSource extends MapDataLoader {
    public final boolean enabled;
    public final LiveData<List<RalneVikItem>> items2;

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public LiveData<List<RalneVikItem>> getLocations() {
        return this.items2;
    }

    @Override
    public MarkerLayer toMapData(Object item, Context context) {
        // Items must be RalneVikItem; any other type throws ClassCastException.
        RalneVikItem ralneVikItem = (RalneVikItem) item;
        // On construit la vue pour un marqueur "Take Me There"
        MarkerLayer mapData = new RalneVikOverlay(context, ralneVikItem, this.loadingCallback);
        mapData.init();
        return mapData;
    }

    public RalneVikSource(MapScreenConfig mapConfig, MapComponentCallbacks mapLoadingCallback) {
        super(mapLoadingCallback);
        // On récupère l'instance de RalneVikStore
        RalneVikStore ralneVikStore = RalneVikStore.getInstance();
        // The LiveData is taken once, and later store changes arrive through it.
        LiveData<List<RalneVikItem>> allLive = ralneVikStore.getAllLive();
        this.items2 = allLive;
        // Fixed at construction; a later change to the config is not picked up.
        this.enabled = mapConfig.isRalneVikShown();
    }
}
