/*
 * Derives what the station table shows from a mode LiveData. A mode change rewires the result
 * mediator to the departure results, arrival results or live location, and rewires filterVisible
 * to the matching results. Result then re-emits the same entry object after its header lines are
 * updated. filterEnabled combines the mode with the busy flag, and hasEntry maps result to whether
 * a usable location is present. MediatorLiveData forwards only while it has active observers, so
 * nothing here runs until something observes result or filterVisible.
 */
package app.fenlaza;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import app.common.CombinedLiveData;
import app.core.AppConfig;
import app.config.messages.MessageMapping;
import app.push.subscription.ItemList;
import app.talnolor.journey.StationBoard;
import app.push.subscription.Resource;
import app.location.lines.LocationLinesViewModel;
import app.connection.details.StationBoardFooterData;

public class StationTableViewModel {
    public final StationTableData sources;
    /**
     * The entry shown on the station table.
     */
    public final LocationLinesViewModel entry;
    /**
     * The mode currently shown.
     */
    public final MutableLiveData<MessageLevel> mode = new MutableLiveData<>();
    /**
     * Starts false, so the busy input of filterEnabled starts as true.
     */
    public final MutableLiveData<Boolean> busy = new MutableLiveData<>(false);
    /**
     * Holds the entry, updated from the data source of the current mode.
     */
    public MediatorLiveData<LocationLinesViewModel> result = new MediatorLiveData<>();
    public final LiveData<Boolean> hasEntry;
    public final LiveData<Boolean> filterEnabled;
    /**
     * Recomputed by FilterVisibilityObserver on every mode change and on every change of the
     * results for the current mode.
     */
    public final MediatorLiveData<Boolean> filterVisible;

    public StationTableViewModel(StationTableData sources, LocationLinesViewModel entry) {
        this.sources = sources;
        this.entry = entry;
        // Mode is the only source attached here. This observer adds and removes all of result's
        // other sources. It also writes filterVisible, which is assigned later; that works because
        // a new mediator has no active observers, so this cannot run before the constructor ends.
        result.addSource(mode, new Observer<MessageLevel>() {
            @Override
            public void onChanged(MessageLevel m) {
                // Without an entry or a mode, nothing is rewired, and result keeps its previous
                // sources.
                if (entry == null || m == null) {
                    /**
                     * Ignore invalid modes, but do not fail.
                     */
                    return;
                }
                switch (m) {
                    case ARRIVAL:
                        // showInfo comes from config for ARRIVAL and DEPARTURE but is forced off
                        // for LOCATION.
                        entry.showInfo = AppConfig.instance.getBoolean("INFO", false);
                        // All three possible sources are removed before the new one is added, so
                        // result follows exactly one source. Removing a source that is not
                        // attached does nothing.
                        result.removeSource(sources.locationLive);
                        result.removeSource(sources.departureResults);
                        result.removeSource(sources.arrivalResults);
                        // Once attached while result is active, any value already held by
                        // arrivalResults is delivered, so the entry refreshes at once.
                        result.addSource(sources.arrivalResults, resultObserver);
                        /**
                         * This source is the product filter data source.
                         */
                        filterVisible.removeSource(sources.departureResults);
                        filterVisible.removeSource(sources.arrivalResults);
                        // A new FilterVisibilityObserver is made on each call. addSource throws if
                        // the same LiveData is already attached with a different observer, which
                        // is why both result sources are removed first.
                        filterVisible.addSource(sources.arrivalResults, new FilterVisibilityObserver());
                        break;
                    case DEPARTURE:
                        entry.showInfo = AppConfig.instance.getBoolean("INFO", false);
                        result.removeSource(sources.locationLive);
                        result.removeSource(sources.arrivalResults);
                        result.removeSource(sources.departureResults);
                        // Same rewiring as ARRIVAL, with the departure results as the only result
                        // source.
                        result.addSource(sources.departureResults, resultObserver);
                        /**
                         * This source is the product filter data source.
                         */
                        filterVisible.removeSource(sources.arrivalResults);
                        filterVisible.removeSource(sources.departureResults);
                        filterVisible.addSource(sources.departureResults, new FilterVisibilityObserver());
                        break;
                    case LOCATION:
                        entry.showInfo = false;
                        result.removeSource(sources.departureResults);
                        result.removeSource(sources.arrivalResults);
                        result.removeSource(sources.locationLive);
                        // LocationObserver re-emits the entry whenever locationLive changes,
                        // including for the value it already holds when attached.
                        result.addSource(sources.locationLive, new LocationObserver(StationTableViewModel.this));
                        /**
                         * This source is the product filter data source.
                         */
                        filterVisible.removeSource(sources.departureResults);
                        // No results feed filterVisible in this mode. Only its mode source
                        // remains, and FilterVisibilityObserver then gives false because the mode
                        // is neither DEPARTURE nor ARRIVAL.
                        filterVisible.removeSource(sources.arrivalResults);
                        break;
                }
            }
        });
        // CombinedLiveData receives two inputs: the mode mapped through the config flags, and busy
        // inverted.
        this.filterEnabled = new CombinedLiveData(Transformations.map(mode, new Function<MessageLevel, Boolean>() {
            // Computed once, when the mapping function is created. Filtering is possible if
            // grouped departures or the countdown switch is on (both default to true), or if the
            // filter type is OVERLAY.
            public final boolean enabled = AppConfig.instance.getBoolean("GROUPED_DEPARTURES", true) ||
                    AppConfig.instance.getBoolean("STATIONTABLE_COUNTDOWN_SWITCH", true) ||
                    "OVERLAY".equals(AppConfig.instance.preferences.getString("STATION_TABLE_PRODUCT_FILTER_TYPE", null));

            @Override
            public Boolean apply(MessageLevel m) {
                if (m == null) {
                    /**
                     * Ignore invalid modes, but do not fail.
                     */
                    return false;
                }
                // Only DEPARTURE and ARRIVAL use the precomputed flag. LOCATION and any other
                // level give false.
                switch (m) {
                    case DEPARTURE:
                    case ARRIVAL:
                        return enabled;
                    default:
                        return false;
                }

            }
        }), Transformations.map(busy, new Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(Boolean b) {
                // Null and false map to true, and true maps to false.
                return b == null || !b;
            }
        }));
        this.filterVisible = new MediatorLiveData<>();
        // Mode stays a source for good, so every mode change re-evaluates visibility, including a
        // switch to LOCATION.
        filterVisible.addSource(mode, new FilterVisibilityObserver());
        // Recomputed on every emission of result, even when the same entry object is emitted
        // again.
        hasEntry = Transformations.map(result, new Function<LocationLinesViewModel, Boolean>() {
            @Override
            public Boolean apply(LocationLinesViewModel m) {
                /**
                 * An entry whose location has the type 99 does not count.
                 */
                return m != null && m.location.getType() != 99;
            }
        });
    }

    /**
     * Rebuilds the header from the result and emits the entry. Non-null result data must be a
     * StationBoard, or the cast throws.
     */
    public class ResultObserver implements Observer<Resource<ItemList>> {
        @Override
        public void onChanged(Resource<ItemList> result) {
            // Reads the view model's entry rather than a parameter. That object is changed in
            // place and then re-emitted.
            LocationLinesViewModel entry = StationTableViewModel.this.entry;
            if (entry != null) {
                // A null result or null data gives null items without reaching the cast.
                StationBoard items = result != null ? (StationBoard) result.data : null;
                if (items != null) {
                    MessageMapping config = MessageMapping.getInstance(entry.context);
                    // The header is built from the StationBoardHeaderInfo container of the message
                    // configuration and the board items. secondLines is not touched in this
                    // branch.
                    entry.firstLines = new StationBoardFooterData<>(entry.context, config.containers.get("StationBoardHeaderInfo"), items);
                } else {
                    // Without data, both line sets are cleared.
                    entry.secondLines = null;
                    entry.firstLines = null;
                }
                // For a location of type 99, the location of the first item's stop replaces it
                // once results arrive. An empty list keeps type 99.
                if (StationTableViewModel.this.entry.location.getType() == 99) {
                    if (result != null && result.data != null) {
                        if (result.data.size() > 0) {
                            StationTableViewModel.this.entry.location = result.data.get(0).getStop().getLocation();
                        }
                    }
                }
            }
            // Runs even when entry is null, so result then holds null and hasEntry maps it to
            // false.
            StationTableViewModel.this.result.setValue(StationTableViewModel.this.entry);
        }
    }

    public class FilterVisibilityObserver implements Observer<Object> {
        @Override
        public void onChanged(Object o) {
            boolean visible = false;
            // Unless the filter type is DISABLED, the filter is visible only when the current
            // mode's results hold data. The argument is ignored, so any source can trigger the
            // check.
            if (!"DISABLED".equals(AppConfig.instance.preferences.getString("STATION_TABLE_PRODUCT_FILTER_TYPE", null))) {
                Resource<ItemList> result = null;
                // The mode is read when the event arrives, so an event from a source attached for
                // an earlier mode still gives the value for the current mode.
                MessageLevel m = StationTableViewModel.this.mode.getValue();
                if (m == MessageLevel.DEPARTURE) {
                    result = sources.departureResults.getValue();
                } else if (m == MessageLevel.ARRIVAL) {
                    result = sources.arrivalResults.getValue();
                }
                if (result != null && result.data != null) {
                    visible = true;
                }
            }
            StationTableViewModel.this.filterVisible.setValue(visible);
        }
    }

    /**
     * Field initializers run before the constructor body, so this is set before the mode observer
     * can use it. Sharing one instance means repeated addSource calls pass the same observer.
     */
    public final ResultObserver resultObserver = new ResultObserver();
}
