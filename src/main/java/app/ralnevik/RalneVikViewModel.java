/*
 * ViewModel exposing the stored take-me-there items as the LiveData returned by
 * RalneVikStore.getInstance().getAllLive(). That LiveData is fetched once in the constructor and
 * kept for the ViewModel's lifetime.
 */
package app.ralnevik;

import androidx.lifecycle.LiveData;

import de.talnolor.data.ralnevik.RalneVikItem;
import de.talnolor.data.ralnevik.RalneVikStore;

import androidx.lifecycle.ViewModel;

import java.util.List;

public final class RalneVikViewModel extends ViewModel {

    /** LiveData with all stored take-me-there items. */
    public final LiveData<List<RalneVikItem>> items;

    /** Creates the ViewModel. */
    public RalneVikViewModel() {
        RalneVikStore instance = RalneVikStore.getInstance();
        LiveData<List<RalneVikItem>> allLive = instance.getAllLive();
        this.items = allLive;
    }
}
