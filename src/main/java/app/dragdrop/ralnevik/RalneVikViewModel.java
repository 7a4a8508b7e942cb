/*
 * Builds the state a drag-and-drop screen observes: a live list of cached locations, a live list
 * of RalneVikItem entries, a flag for the bar, and a current-location holder. The constructor
 * reads the style preference once, so showBar and the item source stay fixed for the model's life.
 * currentLocation starts from the device position when that option is on. Each home-screen
 * selection later replaces it.
 */
package app.dragdrop.ralnevik;

import android.content.Context;

import androidx.lifecycle.LiveData;

import app.core.AppConfig;
import app.data.location.CacheEntry;
import app.data.location.CacheRegistry;
import app.home.HomeSelectListener;
import app.util.AppUtils;

import de.talnolor.app.MainConfig;
import de.talnolor.data.Location;
import de.talnolor.data.ralnevik.RalneVikItem;
import de.talnolor.data.ralnevik.RalneVikStore;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

public class RalneVikViewModel extends ViewModel implements HomeSelectListener {
    public final boolean showCurrentPos;
    public final MutableLiveData<Location> currentLocation = new MutableLiveData<>();
    public final LiveData<List<CacheEntry<Location>>> locations;
    public final LiveData<List<RalneVikItem>> items;

    public final boolean showBar;

    public RalneVikViewModel(Context context) {
        MainConfig.ListVisibilityMode visibilityModeBar = MainConfig.ListVisibilityMode.BAR;
        MainConfig.ListVisibilityMode visibilityModeList = MainConfig.ListVisibilityMode.LIST;
        MainConfig.ListVisibilityMode currentVisibilityMode;
        // Unknown stored values fall through to the BAR case, so any string other than "GONE" or
        // "LIST" behaves like "BAR", as does a missing preference.
        switch (MainConfig.instance2.preferences.getString("DRAG_AND_DROP_TMT_STYLE", "BAR")) {
            case "GONE":
                currentVisibilityMode = MainConfig.ListVisibilityMode.GONE;
                break;
            case "LIST":
                currentVisibilityMode = visibilityModeList;
                break;
            default:
            case "BAR":
                currentVisibilityMode = visibilityModeBar;
                break;
        }

        // Both flags also need the feature switch. With it off, neither bar nor list is shown,
        // whatever the style.
        showBar = currentVisibilityMode == visibilityModeBar && AppConfig.instance.isRalneVikEnabled();
        boolean showList = currentVisibilityMode == visibilityModeList && AppConfig.instance.isRalneVikEnabled();

        locations = CacheRegistry.getInstance().getAllLive();
        // Outside list mode, items is a fresh empty holder that never receives RalneVikStore
        // data.
        items = showList ? RalneVikStore.getInstance().getAllLive() : new MutableLiveData<>();

        showCurrentPos = AppConfig.instance.getBoolean("DRAG_AND_DROP_SHOW_CURRENT_POS", true);
        if (showCurrentPos) {
            // postValue delivers asynchronously, so observers receive the device position only
            // after construction has returned.
            currentLocation.postValue(AppUtils.currentLocation(context));
        }
    }

    @Override
    public void onLocationSelected(Location location, int i) {
        // The index argument is ignored. Any selection replaces the shown position, even when
        // showCurrentPos is false.
        currentLocation.postValue(location);
    }
}
