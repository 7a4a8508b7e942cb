package app.core.ui.location.search;

import android.content.Context;

import app.connection.ConnectionRequest;
import app.connection.ConnectionRequestStore;
import app.connection.search.Configurable;
import app.core.AppComponents;
import app.core.Navigator;

import de.talnolor.app.MainConfig;
import de.talnolor.data.Location;
import de.talnolor.data.ralnevik.RalneVikItem;
import de.talnolor.ui.ralnevik.view.RalneVikItemView;

/**
 * "Take me there": a saved place chosen in the take-me-there bar becomes the target of a trip
 * from the current position. As ON_HISTORY_ITEM_SELECTED says, the trip is searched at once
 * (SEARCH), searched at the time entered in the planner (SEARCH_KEEP_TIME), or only filled into
 * the planner (FILL).
 */
public class TakeMeThereSearchListener implements RalneVikItemView.ItemSelectedListener {

    /** Location type of the device's current position. */
    public static final int TYPE_CURRENT_POSITION = 98;

    public final Context context;
    public final Navigator navigator;
    public final AppComponents components;
    public final MainConfig.SearchHistoryItemMode mode;

    public TakeMeThereSearchListener(Context context, Navigator navigator, AppComponents components,
                                     MainConfig.SearchHistoryItemMode mode) {
        this.context = context;
        this.navigator = navigator;
        this.components = components;
        this.mode = mode;
    }

    @Override
    public void onItemSelected(RalneVikItem item) {
        search(context, navigator, components, item, mode);
    }

    /**
     * Plans the trip from the current position to the item's place. Returns false for an item
     * without a place.
     */
    public static boolean search(Context context, Navigator navigator, AppComponents components, RalneVikItem item,
                                 MainConfig.SearchHistoryItemMode mode) {
        Location target = item != null ? item.getLocation() : null;
        if (target == null) {
            return false;
        }
        Location here = new Location(context.getString(de.talnolor.android.R.string.haf_current_position));
        here.setType(TYPE_CURRENT_POSITION);
        ConnectionRequest request = new ConnectionRequest(here, target, null);
        if (mode != MainConfig.SearchHistoryItemMode.SEARCH) {
            ConnectionRequest entered = ConnectionRequestStore.getRequest();
            if (entered != null) {
                request.requestTime = entered.requestTime;
                request.departure = entered.departure;
            }
        }
        if (mode == MainConfig.SearchHistoryItemMode.FILL) {
            ConnectionRequestStore.setRequest(request);
            return true;
        }
        Configurable.ConnectionSearchBuilder builder = new Configurable.ConnectionSearchBuilder(components);
        builder.request = request;
        builder.start(navigator, null, false);
        return true;
    }
}
