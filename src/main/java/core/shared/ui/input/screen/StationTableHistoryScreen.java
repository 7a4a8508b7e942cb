/*
 * Lists board requests held in the favourite cache through the HistoryListScreen base. accept lets
 * through only app.stationinput.ConnectionRequest entries that have a start location; getTitle
 * reads data.start and open casts on the strength of that check. open builds a new request from
 * the cached one and starts the departure screen with it. MainConfig decides whether that screen
 * searches at once.
 */
package core.shared.ui.input.screen;

import androidx.lifecycle.LiveData;

import app.core.AppComponents;
import app.data.location.CacheEntry;
import app.data.location.CacheRegistry;
import app.events.request.ConnectionRequestBase;
import app.hci.util.HciUtils;

import de.talnolor.app.MainConfig;
import de.talnolor.common.R;

import java.util.List;

/**
 * The departure and arrival board requests made before (the app's board history), or only the
 * favourite ones; a board tapped is opened, and searched unless ON_HISTORY_ITEM_SELECTED is FILL.
 */
public class StationTableHistoryScreen extends HistoryListScreen<ConnectionRequestBase> {

    public StationTableHistoryScreen(AppComponents components, boolean favoritesOnly, boolean favoritesFirst, int limit) {
        // All four settings go straight to the base; the other screens fix some of them.
        super(components, favoritesOnly, favoritesFirst, limit);
    }

    @Override
    public LiveData<List<CacheEntry<ConnectionRequestBase>>> getEntries() {
        return CacheRegistry.getFavoriteCache().getAllLive();
    }

    @Override
    public boolean accept(ConnectionRequestBase data) {
        // Other ConnectionRequestBase kinds, and requests without a start, never reach getTitle or
        // open.
        return data instanceof app.stationinput.ConnectionRequest && data.start != null;
    }

    @Override
    public CharSequence getTitle(ConnectionRequestBase data) {
        return data.start.getName();
    }

    @Override
    public CharSequence getSubtitle(ConnectionRequestBase data) {
        // The subtitle only tells departures from arrivals, chosen by the request's departure
        // flag.
        return components.getContext().getString(data.departure ? R.string.haf_history_departures : R.string.haf_history_arrivals);
    }

    @Override
    public void open(ConnectionRequestBase data) {
        // The cast here relies on accept having let only this type through.
        app.stationinput.ConnectionRequest request = new app.stationinput.ConnectionRequest((app.stationinput.ConnectionRequest) data);
        // Without a navigator the tap is ignored.
        if (components.getNavigator() != null) {
            // The last argument is true for every mode except FILL.
            HciUtils.showDepartureScreenSimple(requireActivity(), components.getNavigator(), components.getPermissionHost(), request,
                    MainConfig.instance.getOnHistoryItemSelected() != MainConfig.SearchHistoryItemMode.FILL);
        }
    }
}
