/*
 * Resolves every location of a connection request, one map key at a time. start takes the
 * request's location map and an iterator over its keys, and resolveNext then handles each key in
 * one of three ways: it accepts the key synchronously, fetches the device position on
 * ThreadPool.executor, or runs a location search whose results reach LocationChoiceListener. Each
 * resolved key is stored by onLocationSelected, which advances to the next key, so only one key is
 * in progress at a time. When the keys run out, the map is written back and
 * ResolveCallback.onResolved fires; any failure ends the chain with onFailed.
 */
package app.events.request;

import android.app.Activity;

import app.common.AppUtils;
import app.common.LocationFetcher;
import app.common.ThreadPool;
import app.core.HomeSettings;
import app.core.Navigator;
import app.data.location.CacheRegistry;
import app.datetime.LocationsNearbyScreen;
import app.data.request.location.LocationSearchRequest;
import app.data.request.location.LocationSearchLoader;
import app.events.request.location.LocationSourceListener;
import app.hci.util.HciUtils;
import app.permission.LocationPermissionRequester;
import app.permission.PermissionHost;
import app.home.HomeSelectListener;
import app.ui.base.BaseFragment;

import de.talnolor.app.MainConfig;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.data.Location;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocationResolver implements HomeSelectListener, Runnable {
    /**
     * Key of the entry being resolved. onLocationSelected stores its result under this key, so the
     * key must not change until that call arrives.
     */
    public String currentKey;
    /**
     * The entry's value before resolution. It is the search input and the location passed back in
     * onFailed.
     */
    public Location currentLocation;
    public final String profile;
    public ConnectionRequestBase request;
    public Activity activity = null;
    public Navigator resultView = null;
    public PermissionHost locationProvider = null;
    public final BaseFragment searchContext;
    public ResolveCallback callback = null;
    /**
     * Map returned by request.getLocations. It is updated in place as keys resolve and handed back
     * through setLocations.
     */
    public Map<String, Location> resolved = null;
    public Iterator<String> pending = null;
    /**
     * Read by start and before each key. start reports CANCELED, while resolveNext returns without
     * calling either callback method.
     */
    public boolean cancelled = false;

    public interface ResolveCallback {
        /**
         * location is the stored value for the failing key, or null when start fails before any
         * key is taken.
         */
        void onFailed(ConnectionRequestBase connectionRequestBase, ResolveStatus resolveStatus, Location location);

        void onResolved(ConnectionRequestBase connectionRequestBase);
    }

    public LocationResolver(Activity activity, Navigator view, PermissionHost locationProvider, ConnectionRequestBase request, ResolveCallback callback, BaseFragment searchContext, String profile) {
        this.activity = activity;
        this.resultView = view;
        this.locationProvider = locationProvider;
        this.searchContext = searchContext;
        this.profile = profile;
        this.callback = callback;
        this.request = request;
    }

    /**
     * Status 100 is the code this resolver gives its LocationFetcher, so a null result with it
     * becomes CURRENT_POSITION_UNKNOWN. A null with any other code, such as 200 from the picker
     * screen, becomes LOCATION_UNKNOWN. A non-null result is cached through CacheRegistry before
     * the chain moves on.
     */
    @Override
    public void onLocationSelected(Location location, int status) {
        if (location != null) {
            this.resolved.put(this.currentKey, location);
            CacheRegistry.store(location);
            resolveNext();
            return;
        }
        this.callback.onFailed(this.request, status == 100 ? ResolveStatus.CURRENT_POSITION_UNKNOWN : ResolveStatus.LOCATION_UNKNOWN, this.resolved.get(this.currentKey));
    }

    public void finish() {
        this.callback.onResolved(this.request);
    }

    /**
     * Requires start to have set resolved and pending. Each branch ends in onLocationSelected,
     * directly or through a callback, which calls resolveNext again for the next key.
     */
    public final void resolveNext() {
        if (this.pending.hasNext()) {
            this.currentKey = this.pending.next();
            this.currentLocation = this.resolved.get(this.currentKey);
            if (this.cancelled) {
                return;
            }
            // In offline mode every type except 1 takes the search branch, even the type 98
            // current-position placeholder. Without offline mode, type 98 fetches the device
            // position, and other types search only when isToRefine is set.
            boolean searchOffline = HomeSettings.getInstance().isOfflineMode() && this.currentLocation.getType() != 1;
            if (!searchOffline && this.currentLocation.getType() == 98) {
                // Placeholder for the current position: fetch the device location
                LocationFetcher locationFetcher = new LocationFetcher(this.activity, this.locationProvider, new LocationPermissionRequester(this.activity), this, 100);
                // The fetcher shows no progress or error dialogs, only location-service errors; it
                // is given this resolver and code 100.
                locationFetcher.showProgress = false;
                locationFetcher.showErrorDialogs = false;
                locationFetcher.showLocationServiceErrors = true;
                ThreadPool.executor.execute(locationFetcher);
            } else if (this.currentLocation.isToRefine() || searchOffline) {
                LocationSearchRequest locationSearchRequest = new LocationSearchRequest();
                locationSearchRequest.location = this.currentLocation;
                LocationSearchLoader createLocationSource = HciUtils.createLocationSearchLoader(this.activity, locationSearchRequest);
                createLocationSource.addListener(new LocationChoiceListener());
                createLocationSource.execute();
            } else {
                // An entry that is already usable is accepted synchronously, so the next key is
                // handled inside this same call.
                onLocationSelected(this.currentLocation, 0);
            }
        } else {
            // The map is written back before onResolved, so the callback sees the resolved
            // locations in the request.
            this.request.setLocations(this.resolved);
            finish();
        }
    }

    public void start() {
        if (this.cancelled) {
            this.callback.onFailed(this.request, ResolveStatus.CANCELED, null);
            return;
        }
        // Runs only when the config flag is on. Modes ordered before ONLINE_PREFERRED fail early
        // when no network is connected, or when neither a Talnolor server URL nor HCI is enabled.
        // ONLINE_PREFERRED, and OFFLINE_PREFERRED meeting the inner conditions, pass the same test
        // and still go on to resolve.
        if (MainConfig.instance.getBoolean("REQUEST_VALIDATION_ONLINE_STATE_CHECK", false)) {
            TalnolorDataTypes.SearchMode searchMode = this.request.searchMode;
            if ((searchMode.compareTo(TalnolorDataTypes.SearchMode.ONLINE_PREFERRED) <= 0 || (searchMode.compareTo(TalnolorDataTypes.SearchMode.OFFLINE_PREFERRED) == 0 && !MainConfig.instance.isOfflineSearchEnabled() && (!MainConfig.instance.hasBaseQueryUrl() || !this.request.isRemoteOnly()))) && (!AppUtils.isNetworkConnected(this.activity) || (!MainConfig.instance.hasTalnolorServerUrl() && !MainConfig.instance.isHciEnabled()))) {
                if (searchMode.compareTo(TalnolorDataTypes.SearchMode.ONLINE_PREFERRED) < 0) {
                    this.callback.onFailed(this.request, ResolveStatus.SEARCH_MODE_INCOMPATIBLE, null);
                    return;
                }
            }
        }
        // Every key is visited, including ones already concrete, and those take the synchronous
        // branch.
        this.resolved = this.request.getLocations();
        this.pending = this.resolved.keySet().iterator();
        resolveNext();
    }

    @Override // java.lang.Runnable
    public void run() {
        start();
    }

    public class LocationChoiceListener implements LocationSourceListener {
        @Override
        public void onData(byte[] bArr) {
        }

        @Override
        public void onFinished() {
        }

        public LocationChoiceListener() {
        }

        @Override // app.events.request.location.LocationSourceListener
        public void onLocationsFound(List<Location> list) {
            // No match fails and reports the original location; a single match is taken without
            // asking the user.
            if (list.size() == 0) {
                LocationResolver.this.callback.onFailed(LocationResolver.this.request, ResolveStatus.LOCATION_UNKNOWN, LocationResolver.this.currentLocation);
                return;
            }
            if (list.size() == 1) {
                LocationResolver.this.onLocationSelected(list.get(0), 0);
                return;
            }
            // Several matches: let the user pick one
            LocationsNearbyScreen screen = new LocationsNearbyScreen(LocationResolver.this.searchContext, LocationResolver.this.profile);
            // The resolver itself is the screen's listener, with code 200. The list is set under
            // the screen's lock, and the screen starts with these results already marked DONE.
            screen.setupSearch(LocationResolver.this.currentLocation, LocationResolver.this, 200, 0, null);
            synchronized (screen) {
                screen.setLocations(list);
                screen.searchState = LocationsNearbyScreen.SearchState.DONE;
            }
            // When debugEnabled is set, the screen is shown as a dialog directly instead of going
            // through openScreen.
            if (!AppUtils.debugEnabled) {
                LocationResolver.this.resultView.openScreen(screen, LocationResolver.this.searchContext, LocationResolver.this.profile, 7, true);
            } else {
                LocationResolver.this.resultView.showAsDialog(screen);
            }
        }

        @Override // app.events.request.location.LocationSourceListener
        public void onCancelled() {
            // Cancelling or failing the search ends resolution and reports the location being
            // resolved; an error maps to LOCATION_UNKNOWN.
            LocationResolver.this.callback.onFailed(LocationResolver.this.request, ResolveStatus.CANCELED, LocationResolver.this.currentLocation);
        }

        @Override // app.events.request.location.LocationSourceListener
        public void onError(RequestError requestError) {
            LocationResolver.this.callback.onFailed(LocationResolver.this.request, ResolveStatus.LOCATION_UNKNOWN, LocationResolver.this.currentLocation);
        }
    }
}
