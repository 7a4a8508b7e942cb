/*
 * Lists locations near the device's current position in a swipe-to-refresh list. Each resume or
 * pull-to-refresh requests a position update. Each fix becomes the screen's location and starts a
 * search on a worker thread, whose results are written into the adapter on the main thread. The
 * static helpers only post view updates to the main thread, since they are called from listener
 * and worker threads.
 */
package app.datetime;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.base.BaseFragment;
import app.core.AppComponents;
import app.events.request.ConnectionCallback;
import app.data.request.location.LocationSearchRequest;
import core.shared.request.input.InputCallback;
import app.net.http.HttpRequester;
import c.a.position.LocationListener;
import c.a.position.LocationProvider;
import c.a.position.LocationSample;
import app.core.position.config.PositionProviderConfig;
import app.core.position.config.ProviderFeature;
import app.connection.details.LocationListAdapter;
import app.core.ui.location.listener.LocationItemListener;
import app.util.AppUtils;
import app.common.ViewUtilsKt;

import de.talnolor.common.R;
import de.talnolor.data.GeoPoint;
import de.talnolor.data.Location;
import de.talnolor.ui.view.EmptyAdapterView;
import de.talnolor.ui.view.RecyclerViewWithEmptyView;

import app.hci.util.HciUtils;

import java.util.Vector;

public class NearbyLocationsScreen extends BaseFragment {

    /**
     * Inflated once and kept; later onCreateView calls detach it from its old parent before
     * returning it, because an Android view can have only one parent.
     */
    public ViewGroup contentView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public View permissionMessageView;
    public EmptyAdapterView emptyView;
    public RecyclerViewWithEmptyView resultList;
    /**
     * Starts as the constructor argument and is replaced by each position fix; the search task
     * reads it.
     */
    public Location location;
    public LocationListAdapter adapter;

    public NearbyLocationsScreen(AppComponents components, BaseFragment screenAfter, Location location, InputCallback listener) {
        super(components);

        this.location = location;

        // The adapter lives with the screen rather than the view, so its items survive view
        // recreation.
        adapter = new LocationListAdapter(components.getContext());

        /* Wrap the given listener for clicks on list items. */
        adapter.itemListener = new LocationItemListener(components, listener);

        requestMenuSetup();

        backAction = () -> pushFragment(null);
    }

    /**
     * The three static helpers can be called from any thread; each only queues a task on the main
     * thread.
     */
    public static void setLoadingState(NearbyLocationsScreen fragment, boolean loading) {
        app.common.AppUtils.runOnMainThread(new ProgressVisibilityUpdater(fragment, loading));
    }

    public static void showMessage(NearbyLocationsScreen fragment, CharSequence message) {
        app.common.AppUtils.runOnMainThread(new ShowNearbyMessageTask(fragment, message));
    }

    public static void setRefreshingState(NearbyLocationsScreen fragment, boolean refreshing) {
        app.common.AppUtils.runOnMainThread(new RefreshStateUpdateTask(fragment, refreshing));
    }

    @Override
    public void setupResumedState() {
        super.setupResumedState();
        // Every resume starts a new position request and thus a new search.
        loadNearbyLocations();
    }

    @SuppressLint("WrongViewCast")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = (ViewGroup) inflater.inflate(de.talnolor.android.R.layout.haf_screen_nearby_locations, container, false);
            resultList = contentView.findViewById(R.id.result_list);
            resultList.setHasFixedSize(true);
            resultList.setHideRecyclerViewWhenEmpty(false);
            resultList.setAdapter(adapter);

            emptyView = contentView.findViewById(R.id.view_nearby_locations_empty);
            // The empty view shows text rather than progress; errors and the "no locations nearby"
            // message are written into it.
            emptyView.setProgressMode(false);
            resultList.setEmptyView(emptyView);

            swipeRefreshLayout = contentView.findViewById(R.id.swipe_refresh);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadNearbyLocations();
                }
            });

            ViewUtilsKt.setSwipeRefreshColors(swipeRefreshLayout);

            permissionMessageView = contentView.findViewById(R.id.container_permission_message);

            /* find and setup the open app's settings button */
            final View openAppSettingsButton = permissionMessageView.findViewById(R.id.button_settings_permissions);

            // The settings button may be absent from the layout.
            if (openAppSettingsButton != null) {
                openAppSettingsButton.setOnClickListener(new SettingsOpenListener(getContext()));
            }

        } else if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        return contentView;
    }

    /**
     * First hides the permission message and shows the list. The spinner shows when the user
     * pulled to refresh or the adapter is null or empty; for example, 5 items and no pull leave
     * the current list without a spinner.
     */
    public void loadNearbyLocations() {
        final LocationProvider provider = AppUtils.getLocationService(getContext());

        boolean showRefreshing = false;
        app.common.AppUtils.runOnMainThread(new ProgressVisibilityUpdater(this, false));

        // when no locations has been loaded, then we expect that the user really wants a loading indicator
        // the same when he has pulled to the swipe refresh
        if ((swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) || adapter == null || adapter.getItemCount() == 0) {
            showRefreshing = true;
        }
        app.common.AppUtils.runOnMainThread(new RefreshStateUpdateTask(this, showRefreshing));

        PositionProviderConfig config = new PositionProviderConfig(new LocationUpdateListener());
        config.features.add(ProviderFeature.BASIC);

        provider.requestUpdates(config);

    }

    /**
     * Reacts to position updates and starts the search for locations nearby.
     */
    public class LocationUpdateListener implements LocationListener {

        @Override
        public void onError(LocationListener.ErrorCode error) {
            app.common.AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Ordinal 1 shows the GPS message, ordinal 3 shows the permission message view
                    // and hides the list, and any other value shows the missing-permission text.
                    int ordinal = error.ordinal();
                    if (ordinal == 1) {
                        showMessage(NearbyLocationsScreen.this, requireContext().getString(R.string.haf_gps_not_found));
                    } else if (ordinal == 3) {
                        setLoadingState(NearbyLocationsScreen.this, true);
                    } else {
                        showMessage(NearbyLocationsScreen.this, requireContext().getString(R.string.haf_nearby_locations_missing_permission));
                    }
                }
            });
        }

        @Override
        public void onLocation(LocationSample sample) {

            de.talnolor.data.Location location = new de.talnolor.data.Location();

            // The sample's E6 longitude and latitude are stored as X and Y of a new location.
            location.setX(sample.getLongitudeE6());
            location.setY(sample.getLatitudeE6());

            NearbyLocationsScreen.this.location = location;

            // A new callback per fix means hasLocations starts false for each search; the search
            // runs on its own thread.
            final NearbyLocationsCallback callback = new NearbyLocationsCallback(NearbyLocationsScreen.this);

            // async loading
            new Thread(new NearbyLocationSearchTask(callback)).start();

        }

        @Override
        public void onStop() {
            // list should stay
        }
    }

    /**
     * Open the app settings dialog.
     */
    public static class SettingsOpenListener implements View.OnClickListener {

        public Context context;

        public SettingsOpenListener(final Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            app.common.AppUtils.openAppSettings(context);
        }
    }

    /**
     * Runs on a worker thread and blocks in HciUtils.searchLocations, which reports errors to the
     * callback. It turns the spinner on at the start and queues it off at the end.
     */
    public class NearbyLocationSearchTask implements Runnable {
        public Vector<Location> foundLocations;
        public final ConnectionCallback searchListener;

        public NearbyLocationSearchTask(ConnectionCallback callback) {
            this.searchListener = callback;
        }

        @Override
        public void run() {
            setRefreshingState(NearbyLocationsScreen.this, true);
            LocationSearchRequest request = new LocationSearchRequest();

            Location location = request.location = NearbyLocationsScreen.this.location;
            request.type = LocationSearchRequest.Type.ALL;
            request.point = location.getPoint();
            request.maxDistance = -1;
            request.includeAll = false;
            request.mode = LocationSearchRequest.MODE_NEARBY;
            foundLocations = HciUtils.searchLocations(getContext(), new HttpRequester(getContext()), searchListener, request);


            app.common.AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // onFinished runs before the items are replaced, so the "no locations" text is
                    // ready in the empty view if the result is empty.
                    searchListener.onFinished();
                    LocationListAdapter listAdapter = NearbyLocationsScreen.this.adapter;
                    GeoPoint point = NearbyLocationsScreen.this.location.getPoint();
                    // The results are copied into a new Vector, and the current location's point
                    // becomes the adapter's reference point before the items are rebuilt.
                    listAdapter.items = new Vector<>(foundLocations);
                    listAdapter.referencePoint = point;
                    listAdapter.updateItems();
                    adapter.notifyDataSetChanged();
                }
            });

            setRefreshingState(NearbyLocationsScreen.this, false);
        }
    }

}
