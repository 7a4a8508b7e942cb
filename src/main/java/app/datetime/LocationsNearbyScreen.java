package app.datetime;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.common.AppUtils;
import app.connection.details.LocationListAdapter;
import app.connection.details.UpdateLocationsRunnable;
import app.core.AppComponents;
import app.core.AppConfig;
import app.core.Navigator;
import app.events.request.RequestError;
import app.events.request.location.LocationSourceListener;
import app.data.request.location.LocationSearchRequest;
import app.data.request.location.LocationSearchLoader;
import app.hci.util.HciUtils;
import app.home.HomeSelectListener;
import app.ui.base.BaseFragment;

import de.talnolor.common.R;
import de.talnolor.data.Location;
import de.talnolor.tracking.Webbug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import app.core.TalnolorBaseActivity;

/**
 * Searches for locations near origin and lists them, or hands a single hit for request type 0
 * straight to resultListener.
 */
public class LocationsNearbyScreen extends BaseFragment {
    public List<Location> locations;

    public Location origin;
    public int requestType;
    public String searchProducts;

    public HomeSelectListener resultListener;
    public int resultMode;

    public ListView locationList;
    public ViewGroup emptyView;

    public LocationSearchLoader searchTask;
    /**
     * Moves from INITIAL to RUNNING to DONE and is never set back to INITIAL, so the automatic
     * start in setupResumedState happens at most once per instance.
     */
    public SearchState searchState = SearchState.INITIAL;
    public LocationListAdapter locationAdapter;

    public String requestKey;
    public BaseFragment previousScreen;

    /**
     * Erstellt einen neuen {@link LocationsNearbyScreen}, in dem Stationen in der Nähe eines Ortes
     * gesucht werden können.
     *
     * @param appComponents Aktuelle App-Komponenten
     * @param parent        Vorheriger Screen
     */
    public LocationsNearbyScreen(AppComponents appComponents, BaseFragment parent) {
        super();

        this.previousScreen = parent;
        // requestKey is the navigator title at construction time and is used as the key when
        // pushing in requestLocation.
        this.requestKey = appComponents.getNavigator().getCurrentStack();
    }

    public LocationsNearbyScreen(BaseFragment parent, String title) {
        this.previousScreen = parent;
        this.requestKey = title;
    }

    /**
     * Öffnet einen neuen {@link LocationsNearbyScreen}.
     *
     * @param navigator      Navigator
     * @param parent         Vorige Komponente
     * @param searchLocation Ausgangspunkt für die Suche
     * @param resultListener Listener, wohin Suchergebnisse weitergereicht werden sollen
     * @param requestType    Art der Suche
     */
    public static void open(Navigator navigator, BaseFragment parent, Location searchLocation, HomeSelectListener resultListener, int requestType) {
        LocationsNearbyScreen screen = new LocationsNearbyScreen(parent, navigator.getCurrentStack());
        // open always uses result mode 0 and an empty product string.
        screen.setupSearch(searchLocation, resultListener, 0, requestType, "");
        navigator.navigateTo(screen, parent, TalnolorBaseActivity.MODE_FORWARD);
    }

    /**
     * Setzt die Liste der anzuzeigenden Stationen.
     *
     * @param locations Liste der anzuzeigenden Stationen
     */
    public final void setLocations(List<Location> locations) {
        this.locations = locations;

        // The adapter exists only after onAttach, which then takes over the stored list. Updates
        // are posted to the main thread because this also runs from the search callback.
        if (locationAdapter != null) {
            AppUtils.runOnMainThread(new UpdateLocationsRunnable(locationAdapter, locations));
        }
    }

    @Override
    public void setupResumedState() {
        super.setupResumedState();

        // begin the search
        synchronized (this) {
            // Only an untouched screen starts searching, so resuming during or after a search does
            // not search again.
            if (searchState == SearchState.INITIAL) {
                startSearch();
            }
        }

        Webbug.trackScreen(getActivity(), "locationsearch-stationsnearby");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The adapter is created on attach, so setLocations calls from here on reach it, and the
        // list stored so far is pushed into it at once.
        locationAdapter = new LocationListAdapter(getContext(), true);
        AppUtils.runOnMainThread(new UpdateLocationsRunnable(locationAdapter, locations));

        requestMenuSetup();

        // Back notifies the search task's listeners, tells the result listener nothing was chosen
        // (null location, mode -1), then returns to previousScreen.
        backAction = () -> {
            if (searchTask != null) {
                searchTask.notifyListeners();
            }
            if (resultListener != null) {
                resultListener.onLocationSelected(null, -1);
            }
            getNavigator().navigateTo(previousScreen, LocationsNearbyScreen.this, TalnolorBaseActivity.MODE_BACK);
        };
    }

    @Override
    public boolean isMenuDisabled() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(de.talnolor.android.R.layout.haf_screen_verifylist, container, false);

        emptyView = root.findViewById(android.R.id.empty);

        locationList = root.findViewById(R.id.list_locations);
        locationList.setAdapter(locationAdapter.asListAdapter());
        if (emptyView != null) {
            locationList.setEmptyView(emptyView);
        }
        if (locationList != null) {
            locationList.setOnItemClickListener(new NearbyItemClickListener(this));
        }

        return root;
    }

    /**
     * Code 0 shows this screen again and code 1 returns to previousScreen. Any other code does nothing.
     */
    public void requestLocation(int requestCode) {
        switch (requestCode) {
            case 0:
                // show this screen again
                talnolorContext.getNavigator().push(LocationsNearbyScreen.this, LocationsNearbyScreen.this, requestKey, TalnolorBaseActivity.MODE_BACK);
                break;

            case 1:
                // show the calling screen
                talnolorContext.getNavigator().push(previousScreen, previousScreen, requestKey, TalnolorBaseActivity.MODE_BACK);
                break;
        }
    }

    /**
     * Clears the current list. The title comes from the location only when no title is set yet.
     */
    public void setupSearch(Location searchLocation, HomeSelectListener resultListener, int resultMode, int requestType, String products) {
        // init variables
        this.origin = searchLocation;
        this.requestType = requestType;
        this.searchProducts = products;
        this.resultListener = resultListener;
        this.resultMode = resultMode;

        // init member variables
        this.setLocations(new ArrayList<>());

        // update title
        if (searchLocation != null && TextUtils.isEmpty(title)) {
            setTitleText(searchLocation.getName());
        }
    }

    public void startSearch() {
        synchronized (this) {
            // A call while a search is running is ignored. A finished search (DONE) can be started
            // again by calling this directly.
            if (searchState == SearchState.RUNNING) {
                return;
            }
            searchState = SearchState.RUNNING;
            // start a new search
            LocationSearchRequest request = new LocationSearchRequest();
            request.location = origin;
            // A name still to refine is searched by name, a position around it.
            request.mode = origin.isToRefine() ? 0 : LocationSearchRequest.MODE_NEARBY;
            request.type = LocationSearchRequest.Type.values()[requestType];
            if (!TextUtils.isEmpty(searchProducts)) {
                // Products are pipe-separated: "a|b" becomes ["a", "b"]. With null or an empty
                // string, no product list is set on the request.
                request.setProducts(Arrays.asList(searchProducts.split("\\|")));
            }

            // override default search radius, if necessary
            int distance = AppConfig.instance.preferences.getInt("LOCATION_SEARCH_POI_NEARBY_DISTANCE", -1);
            if (requestType == 4 && distance >= 0) {
                request.maxDistance = distance;
            }

            // perform the search
            searchTask = HciUtils.createLocationSearchLoader(getContext(), request);
            searchTask.addListener(new SearchCallback());
            searchTask.execute();
        }
    }

    public enum SearchState {
        /**
         * The search did not start yet.
         */
        INITIAL, /**
         * Currently performing a search.
         */
        RUNNING, /**
         * The search finished.
         */
        DONE
    }

    public class SearchCallback implements LocationSourceListener {
        @Override
        public void onCancelled() {
            searchState = SearchState.DONE;
        }

        @Override
        public void onLocationsFound(List<Location> result) {
            searchState = SearchState.DONE;

            if (result != null && result.size() == 1 && requestType == 0) {
                // no need to show result screen
                Location location = result.get(0);
                // A type 101 origin passes its names and type 101 on to the single hit.
                if (origin != null && origin.getType() == 101) {
                    location.setOriginalName(origin.getName());
                    location.setName(origin.getOriginalName());
                    location.setType(101);
                }
                talnolorContext.getNavigator().canPush(previousScreen, LocationsNearbyScreen.this, null, TalnolorBaseActivity.MODE_BACK);
                // Assumes resultListener was set through setupSearch.
                resultListener.onLocationSelected(location, resultMode);
            } else if (result != null && result.size() > 0) {
                // show the results
                synchronized (LocationsNearbyScreen.this) {
                    setLocations(result);
                    searchState = SearchState.DONE;
                }
            } else {
                // inform the user that no locations were found
                String message = getContext().getString(R.string.haf_no_locations_nearby);
                // With a null or empty result the list stays as it was, and only a message is
                // shown.
                AppUtils.runOnMainThread(new ErrorDialogRunnable(LocationsNearbyScreen.this, message));
            }
        }

        @Override
        public void onError(RequestError error) {
            // Errors also end in DONE, so resuming does not retry on its own.
            searchState = SearchState.DONE;

            // inform the user that an error occurred
            CharSequence errorText = app.util.AppUtils.getErrorText(getContext(), error);
            AppUtils.runOnMainThread(new ErrorDialogRunnable(LocationsNearbyScreen.this, errorText));
        }

        @Override
        public void onData(byte[] bytes) {
            // ignore
        }

        @Override
        public void onStart() {
            // ignore
        }
    }
}
