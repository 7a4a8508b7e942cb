/*
 * Journey-details screen for one Part that turns each tapped stop into a popup menu of follow-up
 * actions: departure or arrival connection searches at that stop, a station info screen, or a trip
 * search starting there. AppConfig and MainConfig flags and the stop's times decide which items
 * appear. Each search takes its time from createSearchTime, which joins the journey's date with
 * the stop's time. canTakeAsMyTrain always returns false here, and a config flag controls the
 * use-as-departure option.
 */
package app.datetime;

import android.view.View;

import androidx.annotation.NonNull;

import app.connection.search.Configurable;
import app.core.AppComponents;
import app.core.AppConfig;
import app.hci.util.HciUtils;
import app.fenlaza.StationTableOverviewFragment;
import app.fenlaza.MessageLevel;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.Part;
import app.push.subscription.Stopover;
import app.connection.ConnectionRequest;

import de.talnolor.app.MainConfig;
import de.talnolor.common.R;
import de.talnolor.data.TalnolorDataTypes;
import app.core.TalnolorBaseActivity;

public class MyTrainFragment extends JourneyDetailsScreen implements MyTrainMarker {

    public MyTrainFragment(AppComponents appComponents, Part jt) {
        super(appComponents, null, jt, null);
        setTitleText(requireContext().getString(R.string.haf_nav_title_mytrain));

    }

    @Override
    public boolean shouldShowUseAsDeparture() {
        return AppConfig.instance.getBoolean("MY_TRAIN_SHOW_USE_AS_DEPARTURE",false);
    }

    @Override
    public boolean canTakeAsMyTrain() {
        return false;
    }

    @NonNull
    public final TalnolorDateTime createSearchTime(@NonNull Stopover stop, boolean dep) {
        TalnolorDateTime now = new TalnolorDateTime();
        // Minutes after midnight for the stop's departure or arrival; a negative value falls back
        // to the current hour and minute. Example: a stop at 14:30 gives 14 × 60 + 30 = 870, which
        // is joined with the journey's day count.
        int minutesOfDay = HciUtils.getStopTimeMinutes(stop, dep);
        if(minutesOfDay < 0) minutesOfDay = now.getHourMinute();
        TalnolorDateTime aDate = this.part.getAllStops().getDate();
        // Without a journey date, today's day count is used.
        if (aDate == null) {
            aDate = now;
        }
        return new TalnolorDateTime(aDate.daysSince1980(), minutesOfDay);
    }

    public final void showInfo(Stopover stop)
    {
        StationTableOverviewFragment overview = HciUtils.createStationTableScreenForLocation(requireContext(), this, new StationTableOverviewFragment.StationTableTabs(null, MessageLevel.INFO), stop.getLocation(), null);
        getNavigator().navigateTo(overview, this, TalnolorBaseActivity.MODE_FORWARD);
    }

    public final void openConnectionSearch(@NonNull Stopover stop, boolean dep) {

        app.stationinput.ConnectionRequest connRequest = new app.stationinput.ConnectionRequest(stop.getLocation(), createSearchTime(stop, dep), dep);
        // Offline mode limits the search to offline data; otherwise online data is preferred.
        connRequest.searchMode = app.core.HomeSettings.getInstance().isOfflineMode() ? TalnolorDataTypes.SearchMode.OFFLINE_ONLY : TalnolorDataTypes.SearchMode.ONLINE_PREFERRED;

        // Part and stop travel with the request only when the feeder display is enabled.
        if (MainConfig.instance.isLocationInfoFeederShown()) {
            connRequest.part = part;
            connRequest.stop = stop;
        }

        StationTableOverviewFragment contentProviders = HciUtils.createStationTableScreen(requireContext(), this, null, connRequest);
        getNavigator().navigateTo(contentProviders, this, TalnolorBaseActivity.MODE_FORWARD);
    }

    public final void takeLocationAsStart(@NonNull Stopover stop)
    {
        // The stop becomes the origin with no destination, using its arrival-side time (dep
        // false).
        ConnectionRequest connRequest = new ConnectionRequest(stop.getLocation(), null, createSearchTime(stop, false));
        Configurable.ConnectionSearchBuilder searchBuilder = new Configurable.ConnectionSearchBuilder(talnolorContext);
        searchBuilder.request = connRequest;
        searchBuilder.requestCode = 200;
        searchBuilder.start(getNavigator(), null, false);
    }

    @Override
    public JourneyDetailsFragment.ItemClickListener createStopClickListener() {
        return (Stopover stop, View anchor) -> {

            androidx.appcompat.widget.PopupMenu popup = new androidx.appcompat.widget.PopupMenu(requireContext(), anchor);
            popup.getMenuInflater().inflate(de.talnolor.android.R.menu.haf_mytrain_actions, popup.getMenu());

            // The station-table items and the info item exclude each other: when station tables
            // are blocked only info stays, otherwise info is removed.
            if (AppConfig.instance.isStationTableCallPrevented()) {
                popup.getMenu().removeItem(R.id.menu_show_departure);
                popup.getMenu().removeItem(R.id.menu_show_arrival);
            } else {
                popup.getMenu().removeItem(R.id.menu_show_info);
            }

            if (AppConfig.instance.isTripSearchCallPrevented()) {
                popup.getMenu().removeItem(R.id.menu_take_location_as_start);
            }

            // With feeders shown, a stop whose departure time is -1 loses the feeder item and any
            // other stop loses the arrival item; a stop whose arrival delay is -1 loses the
            // fetcher item and any other stop loses the departure item. Without feeders, both
            // feeder items are removed.
            if (MainConfig.getInstance().isLocationInfoFeederShown()) {
                if (stop.getDepartureTime() == -1) {
                    popup.getMenu().removeItem(R.id.menu_show_feeder);
                } else {
                    popup.getMenu().removeItem(R.id.menu_show_arrival);
                }

                if (stop.getArrivalDelay() == -1) {
                    popup.getMenu().removeItem(R.id.menu_show_fetcher);
                } else {
                    popup.getMenu().removeItem(R.id.menu_show_departure);
                }
            } else {
                popup.getMenu().removeItem(R.id.menu_show_feeder);
                popup.getMenu().removeItem(R.id.menu_show_fetcher);
            }

            popup.setOnMenuItemClickListener(item -> {
                // Departure and fetcher both search departures (dep true); arrival and feeder both
                // search arrivals (dep false).
                if (item.getItemId() == R.id.menu_show_departure || item.getItemId() == R.id.menu_show_fetcher) {
                    openConnectionSearch(stop, true);
                    return true;
                } else if (item.getItemId() == R.id.menu_show_arrival || item.getItemId() == R.id.menu_show_feeder) {
                    openConnectionSearch(stop, false);
                    return true;
                } else if (item.getItemId() == R.id.menu_take_location_as_start) {
                    takeLocationAsStart(stop);
                    return true;
                } else if (item.getItemId() == R.id.menu_show_info) {
                    showInfo(stop);
                    return true;
                }
                // Any other item is not consumed here.
                return false;
            });

            popup.show();
        };
    }
}
