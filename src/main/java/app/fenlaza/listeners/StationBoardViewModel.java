package app.fenlaza.listeners;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import app.data.request.stationtable.StationTableLoader;
import app.events.details.StationInfoLoader;
import app.events.request.RequestError;
import app.fenlaza.StationTableData;
import app.hci.util.HciUtils;
import app.util.AppUtils;
import app.location.options.LocationOptionsModel;
import app.location.options.LocationOptionsParams;
import app.push.subscription.ItemList;
import app.push.subscription.LoadState;
import app.push.subscription.Resource;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.request.station.ConnectionRequestListener;
import app.stationinput.ConnectionRequest;
import de.talnolor.data.Location;
import de.talnolor.data.TalnolorDataTypes;

/**
 * The departures or the arrivals of the stop screen: the board request (search data source),
 * the loaded board (search results) and the loading of both. The requestHandler loads the board
 * for the current request; its pager loads the next journeys after the last one shown.
 */
public class StationBoardViewModel {
    public static final int PAGE_MINUTES = 60;

    public final Context context;
    public final StationTableData viewModel;
    public final boolean departure;
    public final PreferenceStore preferenceStore;
    public final LocationOptionsModel optionsModel;
    public final RequestHandler requestHandler;
    /** Whether the details of the stop are being loaded. */
    public final MutableLiveData<Boolean> detailsLoading = new MutableLiveData<>(Boolean.FALSE);
    /** Whether the last load gave a board with journeys. */
    public final MutableLiveData<Boolean> hasSearchResult = new MutableLiveData<>(Boolean.FALSE);
    /** Whether a load has finished since the request was set. */
    public final MutableLiveData<Boolean> searchResults = new MutableLiveData<>(Boolean.FALSE);
    /** Whether the board holds all journeys of the time asked for (none left to page). */
    public final MutableLiveData<Boolean> hasDataAvailable = new MutableLiveData<>(Boolean.FALSE);
    public StationTableViewModel controller;

    public StationBoardViewModel(Context context, StationTableData viewModel, boolean departure) {
        this.context = context;
        this.viewModel = viewModel;
        this.departure = departure;
        this.preferenceStore = new PreferenceStore(context);
        this.optionsModel = new LocationOptionsModel(getSearchDataSource(), new LocationOptionsParams(context));
        this.requestHandler = new RequestHandler(context);
    }

    public MutableLiveData<ConnectionRequest> getSearchDataSource() {
        return departure ? viewModel.departureSettings : viewModel.arrivalSettings;
    }

    public MutableLiveData<Resource<ItemList>> getSearchResults() {
        return departure ? viewModel.departureResults : viewModel.arrivalResults;
    }

    public synchronized StationTableViewModel getController() {
        if (controller == null) {
            controller = new StationTableViewModel(this);
        }
        return controller;
    }

    /** Marks the board as loading, keeping the journeys shown. */
    public static void setLoading(StationBoardViewModel model, boolean loading) {
        Resource<ItemList> current = model.getSearchResults().getValue();
        ItemList data = current != null ? current.data : null;
        model.getSearchResults().postValue(loading ? Resource.loading(data) : Resource.success(data));
    }

    /** Shows the message as error of the board; with keepData the journeys shown stay. */
    public static void setError(StationBoardViewModel model, String message, boolean keepData) {
        Resource<ItemList> current = model.getSearchResults().getValue();
        model.getSearchResults().postValue(Resource.error(message, keepData && current != null ? current.data : null));
    }

    /** Loads the board for the current request. */
    public class RequestHandler {
        public final Context context;
        public StationTableLoader loader;
        public Pager pager;

        public RequestHandler(Context context) {
            this.context = context;
        }

        /**
         * Loads the board of the current request with the search mode. Without force a load that
         * is running is kept.
         */
        public synchronized void search(TalnolorDataTypes.SearchMode mode, boolean force) {
            ConnectionRequest current = getSearchDataSource().getValue();
            if (current == null || !current.isComplete()) {
                return;
            }
            if (loader != null && !force) {
                return;
            }
            if (loader != null) {
                loader.cancel();
            }
            ConnectionRequest request = new ConnectionRequest(current);
            request.departure = departure;
            if (mode != null) {
                request.searchMode = mode;
            }
            load(request);
        }

        public synchronized void load(ConnectionRequest request) {
            StationTableLoader next = HciUtils.createStationTableLoader(context, request);
            if (next == null) {
                setError(StationBoardViewModel.this, String.valueOf(AppUtils.getErrorText(context, new RequestError(RequestError.ErrorCode.REQUEST_SEARCHMODE_IMPOSSIBLE, null))), false);
                return;
            }
            if (loader != null) {
                loader.cancel();
            }
            loader = next;
            next.setListener(new BoardListener(next, request));
            setLoading(StationBoardViewModel.this, true);
            next.start();
        }

        /** Told of the loaded board. */
        public class BoardListener implements ConnectionRequestListener {
            public final StationTableLoader owner;
            public final ConnectionRequest request;

            public BoardListener(StationTableLoader owner, ConnectionRequest request) {
                this.owner = owner;
                this.request = request;
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onPartial(ItemList result) {
            }

            @Override
            public void onResult(byte[] result) {
            }

            @Override
            public void onComplete(ItemList result) {
                pager = new Pager(request, result);
                getSearchResults().postValue(Resource.success(result));
                hasSearchResult.postValue(result != null && !result.isEmpty());
                hasDataAvailable.postValue(result != null && result.isComplete());
                searchResults.postValue(Boolean.TRUE);
            }

            @Override
            public void onError(RequestError error) {
                getSearchResults().postValue(Resource.error(AppUtils.getErrorText(context, error), null));
                hasSearchResult.postValue(Boolean.FALSE);
                searchResults.postValue(Boolean.TRUE);
            }

            @Override
            public void onFinish() {
                synchronized (RequestHandler.this) {
                    if (loader == owner) {
                        loader = null;
                    }
                }
            }
        }

        /** The next journeys: the board from the end of the time of the last load on. */
        public class Pager {
            public final ConnectionRequest request;
            public final ItemList last;

            public Pager(ConnectionRequest request, ItemList last) {
                this.request = request;
                this.last = last;
            }

            public void loadNext() {
                ConnectionRequest next = new ConnectionRequest(request);
                TalnolorDateTime from = request.requestTime != null ? request.requestTime : new TalnolorDateTime();
                next.requestTime = new TalnolorDateTime(from).setMillis(from.getMillis() + PAGE_MINUTES * 60000L);
                load(next);
            }
        }

        /** Told of the stop's details: the stop of the screen gets them. */
        public class DetailsCallback implements StationInfoLoader.Callback {
            @Override
            public void onDetailsLoaded(Location station) {
                detailsLoading.postValue(Boolean.FALSE);
                viewModel.locationLive.postValue(station);
            }

            @Override
            public void onDetailsError(RequestError error) {
                detailsLoading.postValue(Boolean.FALSE);
                getController().messages.postValue(AppUtils.getErrorText(context, error));
            }
        }
    }
}
