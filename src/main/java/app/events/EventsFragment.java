/*
 * Runs the events screen: it loads every event and point of interest for the selected day, shows
 * them in a list or on a map, and offers a date picker and a category filter bar. Each load goes
 * through EventLoadTask, which clears the adapter and map, sends a geo-position request in the
 * background, then on the main thread stores the result in searchResult, applies the bar's filter
 * and refreshes list and map. Date changes, filter changes and resuming without a result each
 * start a new task. The view tree is inflated once and reused when the view is recreated, so the
 * view fields stay valid.
 */
package app.events;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import app.common.EventGroupsFunction;
import app.common.ThreadPool;
import app.common.ViewUtilsKt;
import app.config.ConfigRepository;
import app.data.request.remote.RemoteDataRequest;
import app.core.AppComponents;
import app.core.AppConfig;
import app.core.TalnolorException;
import app.datetime.DatePickerDialogFragment;
import app.events.request.ConnectionCallback;
import app.events.request.RequestError;
import app.hci.request.HciRequestBuilder;
import app.hci.util.HciUtils;
import app.map.overlay2.MarkerLayer;
import app.net.http.HttpRequester;
import app.net.http.PushUtils;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.RouteSource;
import app.request.task.HciClient;
import app.ui.base.BaseFragment;
import app.ui.base.MenuAction;
import app.util.AppUtils;

import de.talnolor.common.R;
import de.talnolor.hci.model.HCICoord;
import de.talnolor.hci.model.HCIGeoRect;
import de.talnolor.hci.model.HCIRequest;
import de.talnolor.hci.model.HCIServiceMethod;
import de.talnolor.hci.model.HCIServiceRequest_LocGeoPos;
import de.talnolor.maps.screen.BasicMapScreen;
import de.talnolor.tracking.Webbug;
import de.talnolor.ui.events.EventFilterBar;
import de.talnolor.ui.view.CustomListView;

public class EventsFragment extends BaseFragment implements EventFilterBar.CategorySelectListener {
    /**
     * Mirrors whether the panel is shown. setFilterVisible is its only writer here, so the toggle
     * listener can safely invert it.
     */
    public boolean categoryFilterVisible = false;

    /**
     * The day whose events are loaded. setDate replaces it only when the millisecond value
     * differs.
     */
    public TalnolorDateTime selectedDate = new TalnolorDateTime();

    /**
     * Kept across view recreation; onCreateView inflates the layout only while this is null.
     */
    public ViewGroup rootView;

    public Button dateButton;
    public Button filterButton;
    public View blackBackground;
    public ScrollView scrollView;

    public EventListAdapter eventAdapter;
    public CustomListView listView;

    public RelativeLayout filterContainer;
    public EventFilterBar filterBar;

    public View mapContainer;
    /**
     * The marker layer currently on mapScreen. It is removed before each replacement.
     */
    public MarkerLayer mapData;
    public BasicMapScreen mapScreen;

    // action bar state read in onCreateView and restored in markPaused
    public float appBarOffset;
    public androidx.appcompat.app.ActionBar appBarController;

    /**
     * Chooses between list and map when the view is created, so map mode survives a view rebuild.
     */
    public boolean mapVisible = false;

    public MenuAction mapMenuItem;
    public MenuAction listMenuItem;

    /**
     * The last loaded result. It is null while loading or after a failure, and is reused on resume
     * instead of reloading.
     */
    public RouteSource searchResult = null;

    public EventsFragment(AppComponents talnolorContext, BaseFragment parent) {
        super(talnolorContext);
        backAction = () -> pushFragment(null);
        requestMenuSetup();

        // Both switch actions start hidden. updateMenuItems then shows only the one that leads to
        // the other mode.
        mapMenuItem = addSimpleMenuAction(R.string.haf_show_map, de.talnolor.android.R.drawable.haf_action_map, 0, this::showMap).setVisible(false);
        listMenuItem = addSimpleMenuAction(R.string.haf_show_list, de.talnolor.android.R.drawable.haf_action_list, 0, this::showList).setVisible(false);
        updateMenuItems();
    }

    /**
     * Returns false when there is no map screen. Otherwise it swaps the old marker layer for one
     * built from searchResult, or leaves the map empty while searchResult is null, and returns
     * true. The load start passes zoom as false, so clearing markers does not move the map.
     */
    public final boolean updateMapScreen(boolean zoom) {
        if (mapScreen == null) {
            return false;
        }

        mapScreen.clearSelectionIfMatches(mapScreen.getSelectedLocation());

        if (mapData != null) {
            mapScreen.removeMapData(mapData);
        }
        mapData = null;

        if (searchResult != null) {
            mapData = mapScreen.addEventItems(searchResult);
            if (zoom) {
                mapScreen.zoomToInitialBox();
            }
        }

        return true;
    }

    public void setFilterVisible(boolean visible) {
        // While the panel is open, the scroll view and its children are hidden from accessibility
        // services, so focus stays within the panel.
        scrollView.setImportantForAccessibility(visible ? View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS : View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        ViewUtilsKt.setVisibleSimple(blackBackground, visible);
        filterButton.setSelected(visible);
        ViewUtilsKt.setVisibleSimple(filterContainer, visible);
        ViewUtilsKt.setVisibleSimple(filterBar, visible);
        categoryFilterVisible = visible;
    }

    public final void showList() {
        // Only hides the map container. The map fragment stays attached until the next showMap
        // replaces it with a new one.
        mapContainer.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        mapVisible = false;
        updateMenuItems();
        Webbug.trackScreen(getActivity(), "events-main-list");
    }

    public final void showMap() {
        // Each call builds a new map screen, and updateMapScreen adds the current markers to it
        // before the transaction attaches it.
        mapScreen = new BasicMapScreen("events", talnolorContext, EventsFragment.this);
        updateMapScreen(true);

        androidx.fragment.app.FragmentManager fragmentManager = getChildFragmentManager();
        androidx.fragment.app.FragmentTransaction ft = fragmentManager.beginTransaction();
        // The map is swapped in without a back-stack entry, so back does not toggle between list
        // and map. commitAllowingStateLoss lets the swap go through even after state has been
        // saved.
        ft.disallowAddToBackStack();
        ft.replace(mapContainer.getId(), mapScreen);
        ft.commitAllowingStateLoss();

        mapContainer.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        mapVisible = true;
        updateMenuItems();
        Webbug.trackScreen(getActivity(), "events-main-map");
    }

    /**
     * In debugEnabled mode neither switch action is ever made visible here, because the map lives
     * in the tablet host.
     */
    public final void updateMenuItems() {
        if (mapVisible) {
            mapMenuItem.setVisible(false);
            if (!app.common.AppUtils.debugEnabled) {
                listMenuItem.setVisible(true);
            }
        } else {
            if (!app.common.AppUtils.debugEnabled) {
                mapMenuItem.setVisible(true);
            }
            listMenuItem.setVisible(false);
        }
    }

    public final void updateDateButton() {
        // Does nothing before onCreateView has found the button.
        if (dateButton != null) {
            dateButton.setText(AppUtils.formatDate(getContext(), selectedDate));
            dateButton.setContentDescription(getContext().getString(R.string.haf_descr_events_date, AppUtils.formatDate(getContext(), selectedDate)));
        }
    }

    @Override
    public void markPaused() {
        // Restores the action bar elevation saved in onCreateView, undoing the zero elevation set
        // in setupResumedState. In debugEnabled mode it also hides the tablet map.
        resumed = false;
        if (appBarController != null) {
            appBarController.setElevation(appBarOffset);
        }
        if (app.common.AppUtils.debugEnabled) {
            getTabletMapHost().setMapVisible(false);
        }
    }

    @Override
    public void setupResumedState() {
        super.setupResumedState();
        updateDateButton();
        if (appBarController != null) {
            // Elevation 0 removes the action bar's shadow while this screen is resumed.
            appBarController.setElevation(0);
        }

        // Categories load on a worker thread, and only when the filter is enabled and the value of the
        // live config is null.
        if (AppConfig.instance.getBoolean("EVENT_CATEGORY_FILTER_ENABLED", true) && ConfigRepository.getInstance().loadEventGroups(requireContext()).getValue() == null) {
            // The request is flagged for event categories, and its outcome is not handled here.
            // The filter bar gets its groups from the observer set up in onCreateView.
            RemoteDataRequest options = new RemoteDataRequest();
            options.eventCategoryFilter = true;
            Runnable runnable = () -> loadCategories(options);
            ThreadPool.executor.execute(runnable);
        }

        // On first resume, or after a failed load, a new task starts. Otherwise the kept result
        // goes back to the adapter without a network request.
        if (searchResult == null) {
            new EventLoadTask().execute();
        } else {
            eventAdapter.events = searchResult.getAllRoutes();
        }

        Webbug.trackScreen(getActivity(), "events-main-list");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setTitleFromResource(R.string.haf_nav_title_events);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved each time the view is created, so markPaused can restore the original elevation.
        appBarController = talnolorContext.getEventBus().getSupportActionBar();
        if (appBarController != null) {
            appBarOffset = appBarController.getElevation();
        }

        // The view tree is built only once. Later calls detach the kept rootView from its old
        // parent so it can be returned again.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(de.talnolor.android.R.layout.haf_screen_event_overview, container, false);
            scrollView = rootView.findViewById(R.id.scroll_view_events);

            eventAdapter = new EventListAdapter(getContext());
            listView = rootView.findViewById(R.id.list_events);
            listView.setAdapter(eventAdapter);
            listView.setOnItemClickListener(new EventItemClickListener(this));

            filterContainer = (RelativeLayout) rootView.findViewById(R.id.view_event_filter_container);

            filterBar = rootView.findViewById(R.id.view_event_filter);
            filterBar.setOnFilterChangeListener(new FilterChangeListener());
            filterBar.setCategorySelectListener(this);

            mapContainer = rootView.findViewById(R.id.fragment_map);
            dateButton = rootView.findViewById(R.id.button_date);
            filterButton = rootView.findViewById(R.id.button_event_filter);

            blackBackground = rootView.findViewById(R.id.opts_blackbg);

            if (dateButton != null) {
                dateButton.setOnClickListener(this::onDateClick);
                dateButton.setContentDescription(getContext().getString(R.string.haf_descr_events_date, AppUtils.formatDate(getContext(), selectedDate)));
            }

            if (filterButton != null) {
                // With the category filter disabled, the filter button is removed and nothing here
                // can open the panel.
                if (AppConfig.instance.getBoolean("EVENT_CATEGORY_FILTER_ENABLED", true)) {
                    filterButton.setOnClickListener(new CategoryFilterClickListener(this));
                    filterButton.setContentDescription(getContext().getString(R.string.haf_descr_events_filter, filterButton.getText()));
                } else {
                    filterButton.setVisibility(View.GONE);
                }
            }

            blackBackground.setOnClickListener(new FilterCloseClickListener(this));
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        Context context = requireContext();
        // The observer is bound to the view lifecycle, so each recreated view registers a new one
        // and old observers end with their view.
        androidx.lifecycle.Transformations.map(ConfigRepository.getInstance().loadEventGroups(context), EventGroupsFunction.INSTANCE)
                .observe(getViewLifecycleOwner(), groups -> filterBar.setEventGroups((java.util.List) groups));

        // In debugEnabled mode the map always goes to the tablet host. Otherwise the map is
        // rebuilt here, repeating showMap's steps, only if map mode was active before the view was
        // recreated.
        if (app.common.AppUtils.debugEnabled) {
            mapScreen = new BasicMapScreen("events", talnolorContext, this);
            updateMapScreen(true);
            getTabletMapHost().showMapScreen(mapScreen);
        } else {
            if (mapVisible) {
                mapScreen = new BasicMapScreen("events", talnolorContext, this);
                updateMapScreen(true);

                androidx.fragment.app.FragmentManager fragmentManager = getChildFragmentManager();
                androidx.fragment.app.FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.disallowAddToBackStack();
                ft.replace(mapContainer.getId(), mapScreen);
                ft.commitAllowingStateLoss();

                mapContainer.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                mapVisible = true;
                updateMenuItems();
                Webbug.trackScreen(getActivity(), "events-main-map");
            }
        }

        return rootView;
    }

    @Override
    public void onMapScreenAttached(BasicMapScreen mapScreen) {
        // Only in debugEnabled mode are the markers removed, and they come off this fragment's own
        // map screen, not the one passed in.
        if (app.common.AppUtils.debugEnabled && this.mapScreen != null && mapData != null) {
            this.mapScreen.removeMapData(mapData);
            this.mapScreen.addEventItems(null);
        }
    }

    @Override
    public boolean handleMapScreen(BasicMapScreen mapScreen) {
        // The host's map is claimed only in debugEnabled mode. It then redraws and zooms when a
        // map screen exists.
        return app.common.AppUtils.debugEnabled && updateMapScreen(true);
    }

    /**
     * Sets both the label and the accessibility description, so screen readers announce the chosen
     * filter.
     */
    public void setFilterText(String text) {
        if (filterButton != null) {
            filterButton.setText(text);
            filterButton.setContentDescription(getContext().getString(R.string.haf_descr_events_filter, text));
        }
    }

    public void onDateClick(View v) {
        Webbug.trackEvent("datepicker-opened");
        // The picker gets a copy of selectedDate, so the dialog cannot change the field before
        // setDate runs.
        DatePickerDialogFragment fragment = new DatePickerDialogFragment(this, (date, isPresent) -> {
            setDate(date);
            updateDateButton();
        }, new TalnolorDateTime(selectedDate), true);
        getNavigator().showAsDialog(fragment);
    }

    /**
     * Runs on the thread pool, started from setupResumedState. requireContext throws if the
     * fragment has detached by the time it runs.
     */
    public void loadCategories(RemoteDataRequest options) {
        Context context = requireContext();
        HciUtils.fetchRemoteData(context, options, new HttpRequester(requireContext()), null);
    }

    public void setDate(TalnolorDateTime value) {
        // Picking the same instant again does not reload.
        if (value.getMillis() == selectedDate.getMillis()) {
            return;
        }
        selectedDate = value;
        new EventLoadTask().execute();
    }

    /**
     * Loads one day's events. onPreExecute clears list and map on the main thread. doInBackground
     * runs the request and records any error through the ConnectionCallback methods. onPostExecute
     * publishes the result. Each trigger starts a new task without cancelling earlier ones.
     */
    public class EventLoadTask extends AsyncTask<Void, Void, Boolean> implements ConnectionCallback {
        /**
         * Set through onError during the request. It is checked afterwards to choose the
         * empty-list text.
         */
        public RequestError resError;
        public RouteSource result;

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onPreExecute() {
            // Clearing searchResult also makes updateMapScreen below remove the old markers
            // without adding new ones.
            searchResult = null;
            // Switches the empty view to its progress state while the list is empty.
            new Handler(Looper.getMainLooper()).post(new ProgressModeRunnable(eventAdapter, true));
            eventAdapter.events = null;
            eventAdapter.eventViews.clear();
            eventAdapter.notifyDataChanged();
            updateMapScreen(false);
        }

        @Override
        public Boolean doInBackground(Void... params) {
            Context context = getContext();
            // selectedDate is read once, so a date change during the request cannot mix days. The
            // new date gets its own task.
            TalnolorDateTime date = selectedDate;
            HttpRequester loader = new HttpRequester(getContext());
            HciRequestBuilder client = PushUtils.createResourceClient(context);

            HCIServiceRequest_LocGeoPos locGeoPos = new HCIServiceRequest_LocGeoPos();
            // The rectangle is the same for every load; only the date and time fields vary between
            // requests.
            HCIGeoRect rect = new HCIGeoRect();
            HCICoord llCrd = new HCICoord();
            llCrd.setX(-180000000);
            llCrd.setY(-90000000);
            rect.setLlCrd(llCrd);
            HCICoord urCrd = new HCICoord();
            urCrd.setX(180000000);
            urCrd.setY(90000000);
            rect.setUrCrd(urCrd);
            locGeoPos.setRect(rect);
            locGeoPos.setDate(HciUtils.getHciDate(date));
            locGeoPos.setTime(HciUtils.getHciTime(new TalnolorDateTime(0), false));
            locGeoPos.setPeriod(1440);
            // Both events and points of interest are requested.
            locGeoPos.setGetEvents(true);
            locGeoPos.setGetPOIs(true);

            HCIRequest req = client.createRequest(locGeoPos, HCIServiceMethod.LOC_GEO_POS);
            RouteSource resultList;
            try {
                HciClient c = new HciClient(context);
                // This task is passed as the callback, so request errors reach onError. The
                // converted response becomes the RouteSource.
                resultList = client.converter.createGeoPosition(c.execute(loader, req, this));

                // onFinished runs on the main thread and blocks until it returns. Here it is
                // empty.
                app.common.AppUtils.runOnMainThreadAndWait(this::onFinished);
            } catch (Exception e) {
                // On any exception the error goes to the callback, which sets resError, and the
                // result becomes null.
                RequestError error = AppUtils.toRequestError(e);
                PushUtils.notifyListener(this, error);
                resultList = null;
            }

            result = resultList;

            // An error text takes precedence over the plain no-events text. setEmptyText posts to
            // the main thread, so calling it from this worker is allowed.
            if (resError != null) {
                eventAdapter.setEmptyText(AppUtils.getErrorText(getContext(), resError));
            } else if (resultList == null || resultList.getAllRoutes().isEmpty()) {
                eventAdapter.setEmptyText(getContext().getResources().getString(R.string.haf_no_event_found));
            }

            // Always true. onPostExecute ignores the value and reads the result field instead.
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            searchResult = this.result;
            // setFilter runs before getAllRoutes, so the adapter receives routes after the bar's
            // current filter has been set.
            if (searchResult != null && filterBar != null) {
                searchResult.setFilter(filterBar.currentFilter);
            }
            eventAdapter.events = searchResult == null ? null : searchResult.getAllRoutes();
            new Handler(Looper.getMainLooper()).post(new ProgressModeRunnable(eventAdapter, false));
            eventAdapter.notifyDataChanged();
            // Unlike onPreExecute, this passes true, so the map zooms once the new markers are in
            // place.
            updateMapScreen(true);
        }

        @Override
        public void onData(byte[] result) {

        }

        @Override
        public void onError(RequestError requestError) {
            this.resError = requestError;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * The filter string is not used directly. The new task's onPostExecute reads
     * filterBar.currentFilter instead.
     */
    public class FilterChangeListener implements EventFilterBar.OnFilterChangeListener {
        @Override
        public void onFilterChanged(String filter) {
            // the list is loaded again and shows the events of the bar's current filter
            new EventLoadTask().execute();
        }
    }
}
