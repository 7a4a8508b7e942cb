/*
 * Builds and owns the shared state of the station table: departure and arrival copies of one
 * connection request, the live location, result LiveData for both directions, paging and product
 * filter settings, and the view models that load data. The constructor creates these in a fixed
 * order and passes itself to its dependents, so each field a dependent reads must be set before
 * that dependent is built. AppContextHolder keeps the application context and gives its users,
 * such as TariffLoadTask, a way back to the owning instance.
 */
package app.fenlaza;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import app.common.IconKeyProvider;
import app.core.AppConfig;
import app.push.subscription.ItemList;
import app.push.subscription.Resource;
import app.stationinput.ConnectionRequest;
import app.fenlaza.listeners.JourneyInfo;
import app.fenlaza.listeners.PagingState;
import app.fenlaza.listeners.StationBoardSettings;
import app.fenlaza.listeners.StationBoardViewModel;
import app.location.lines.LocationLinesViewModel;
import app.main.locationoverview.model.LocationStateHolder;
import app.main.locationoverview.model.TariffState;

import de.talnolor.common.R;
import de.talnolor.data.Location;

/**
 * Holds the state and the data sources of the station table.
 */
public class StationTableData {
    public final StationBoardSettings settings;
    public final LocationStateHolder stateHolder;
    public final JourneyInfo infoSource;
    public final StationBoardViewModel departureDataSource;
    public final StationBoardViewModel arrivalDataSource;
    /**
     * Starts with the start location of the request passed in. TariffLoadTask posts new locations
     * to it, and in LOCATION mode it drives the view model's result.
     */
    public final MutableLiveData<Location> locationLive;

    public final StationTableViewModel stationTableViewModel;
    /**
     * Both result LiveData start without a value. StationTableViewModel attaches one or the other
     * to its result, depending on the mode.
     */
    public final MutableLiveData<Resource<ItemList>> departureResults = new MutableLiveData<>();
    public final MutableLiveData<Resource<ItemList>> arrivalResults = new MutableLiveData<>();
    /**
     * Each direction holds its own copy of the request. The copies differ in the departure flag
     * and share the options object by reference.
     */
    public final MutableLiveData<ConnectionRequest> departureSettings;
    public final MutableLiveData<ConnectionRequest> arrivalSettings;
    public final TariffState tariffState;
    public final PagingState pagingState;
    public final AppContextHolder contextHolder;

    public StationTableData(Context context, StationBoardSettings settings, ConnectionRequest entry, LocationLinesViewModel owner) {
        // Only the application context is stored, not the context passed in.
        this.contextHolder = new AppContextHolder(context.getApplicationContext());
        ConnectionRequest newDeparture = new ConnectionRequest(entry);
        newDeparture.departure = true;
        newDeparture.options = entry.options;
        this.departureSettings = new MutableLiveData<>(newDeparture);

        ConnectionRequest newArrival = new ConnectionRequest(entry);
        newArrival.departure = false;
        newArrival.options = entry.options;
        this.arrivalSettings = new MutableLiveData<>(newArrival);

        // A null settings argument falls back to new settings built from the application context.
        if (settings != null) {
            this.settings = settings;
        } else {
            this.settings = new StationBoardSettings(context.getApplicationContext());
        }
        this.locationLive = new MutableLiveData<>(entry.start);

        int defaultProductFilter = 0;
        int arrayId = R.array.haf_prodgroups_stationtable_result;
        // The filter data type decides the product groups and the preselected products
        String filterType = AppConfig.instance.preferences.getString("STATION_TABLE_PRODUCT_FILTER_DATA", "");
        switch (filterType) {
            case "DYNAMIC":
                arrayId = de.talnolor.android.R.array.haf_prodgroups_default;
                break;
            case "FIXED":
                // Integer.MAX_VALUE sets every bit except the sign bit, so every product class bit
                // starts selected.
                defaultProductFilter = Integer.MAX_VALUE;
                break;
            case "SERVER":
            // SERVER, any unknown value and an unset preference all keep the result group array
            // and no preselection.
            default:
                break;
        }

        // The mask and array id chosen above go into PagingState, whose page size and initial
        // value the filter observers read.
        this.pagingState = new PagingState(defaultProductFilter, arrayId);

        // Built before the data sources. It reads departureResults, arrivalResults and
        // locationLive from this object, and all three are already set at this point.
        this.stationTableViewModel = new StationTableViewModel(this, owner);

        this.stateHolder = new LocationStateHolder(this);
        // The boolean picks the direction, and sourceFor returns the matching source.
        this.departureDataSource = new StationBoardViewModel(context, this, true);
        this.arrivalDataSource = new StationBoardViewModel(context, this, false);
        this.tariffState = new TariffState();
        this.infoSource = new JourneyInfo(context, this);
        new IconKeyProvider(context);
    }

    /**
     * Returns the data source for departures or for arrivals.
     */
    public StationBoardViewModel sourceFor(boolean isDeparture) {
        return isDeparture ? this.departureDataSource : this.arrivalDataSource;
    }

    /**
     * An inner class, so each holder keeps a reference to the StationTableData that created it,
     * and getOwner returns that instance.
     */
    public class AppContextHolder {
        public final Context context;

        public AppContextHolder(Context context) {
            this.context = context;
        }

        StationTableData getOwner() {
            return StationTableData.this;
        }
    }
}
