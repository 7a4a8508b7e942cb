/*
 * Shows the station board for the selection held in a StationBoardViewModel. onCreateView builds a
 * StationTableAdapter and connects both the adapter and the fragment's own observers to the view
 * model's LiveData, using the view lifecycle. It also wires up pull-to-refresh, the offline search
 * button and the empty text. The inner listener classes turn taps on journeys, details, more,
 * offline search and refresh into navigation or into requests on the view model's request handler.
 * onResume starts a timer that drives periodic refreshes, and onPause cancels it. Display and
 * screen tracking events are sent, with a static key that suppresses repeated display events.
 * viewModel must be assigned before onCreateView runs, because the wiring dereferences it.
 */
package app.fenlaza.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.AppConfig;
import app.data.stations.StationEntries;
import app.data.stations.StationEntry;
import app.datetime.JourneyDetailsScreen;
import app.datetime.ShortcutEditorScreen;
import app.events.details.StationInfoLoader;
import app.events.details.StationInfoTask;
import app.events.request.ConnectionRequestBase;
import app.map.api.MapOptions;
import app.push.subscription.AttributedPart;
import app.push.subscription.LoadState;
import app.shortcuts.StationShortcut;
import app.stationboard.table.StationTableFooter;
import app.stationinput.ConnectionRequest;
import app.common.ViewUtilsKt;
import android.text.method.LinkMovementMethod;
import app.ui.base.BaseFragment;
import app.util.AppUtils;

import de.talnolor.app.MainConfig;
import de.talnolor.app.menu.actions.RefreshMenuAction;
import de.talnolor.common.R;
import de.talnolor.data.GeoPoint;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.maps.screen.BasicMapScreen;
import de.talnolor.tracking.Webbug;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Timer;
import app.core.TalnolorBaseActivity;

/**
 * Das Fragment mit der Stationstafel.
 */
public class StationTableFragment extends BaseFragment {

    /**
     * Shared by all instances. It holds the last tracked grouped/countdown key, so trackDisplay
     * skips an identical event. Setting it to null forces the next event to be sent.
     */
    public static String lastTrackedKey;

    public StationBoardViewModel viewModel;

    /**
     * Timer für die automatische Aktualisierung.
     */
    public Timer refreshTimer;

    /**
     * Indikator, dass wir zur Zeit einen Request ausführen.
     */
    public boolean loading;


    /**
     * Indikator für eine ausstehende Aktualisierung.
     */
    public boolean refreshPending;

    public long lastRefreshTime;

    /**
     * Indikator, dass das Fragment sein eigenes Parent-Fragment ist.
     */
    public boolean isPrimaryTab = false;

    /**
     * Indikator, dass Tracking für diesen Tab notwendig und noch nicht geschehen ist.
     */
    public boolean needsTracking = false;

    /**
     * Indikator, dass der "mehr"-Button gedrückt wurde.
     */
    public boolean moreRequested = false;

    /**
     * Liste für die Stationstafel-Darstellung.
     */
    public RecyclerView stationList;

    /**
     * Pulldown-to-refresh-element.
     */
    public SwipeRefreshLayout swipeRefresh;

    /**
     * Darstellungsmodi der Stationstafel.
     */
    public boolean countdownMode;
    /**
     * trackDisplay reads both mode flags to build the tracked display type.
     */
    public boolean groupedMode;

    /**
     * Parent Fragment.
     */
    public BaseFragment parentFragment;

    /**
     * Ursprung für Fragment-Öffnungen
     */
    public BaseFragment parentPresenter;

    /**
     * Erstes Sichtbarwerden.
     */
    public boolean firstVisible = true;
    /**
     * These views are found in onCreateView. findViewById returns null when the layout lacks an
     * id, which is why offlineSearchButton and connectionDateText are null-checked before use.
     */
    public TextView offlineText;
    public View offlineSearchButton;
    public TextView connectionDateText;
    public TextView emptyView;


    /**
     * Setzt die Parent-Informationen für Fragment-Öffnungen
     *
     * @param origin Ursprungspresenter(-fragment)
     * @param parent Parent-Fragment des neuen Fragmentes
     */
    public void setTarget(BaseFragment origin, BaseFragment parent) {
        // A null parent makes this fragment its own parent, and that is what marks it as the
        // primary tab. Navigation from the inner listeners and the shortcut editor uses
        // parentFragment as its parent.
        parentPresenter = origin;
        parentFragment = parent == null ? this : parent;
        isPrimaryTab = parentFragment == this;
    }


    /**
     * Opens the shortcut editor for the current selection, wrapped in a StationShortcut, and does
     * nothing when there is no selection. onAttach registers it as a menu action only when pinned
     * shortcuts are supported and enabled.
     */
    public final void openStationSearch() {
        ConnectionRequest currentSelection = viewModel.getController().getSelection().getValue();
        if (currentSelection != null) {
            // Shortcutobjekt erzeugen.
            ShortcutEditorScreen screen = new ShortcutEditorScreen(parentFragment, new StationShortcut(currentSelection));
            getNavigator().navigateTo(screen, parentFragment, TalnolorBaseActivity.MODE_FORWARD);
        }
    }

    /**
     * Listener für öffnen eines Journeys.
     */
    public class JourneyClickListener implements StationTableAdapter.StationTableListener {

        /**
         * Parts that are not open are ignored. Open parts navigate forward to their journey
         * details, together with the part's own stop.
         */
        public void openJourney(AttributedPart part) {
            if (!part.isOpen()) {
                return;
            }

            JourneyDetailsScreen screen = new JourneyDetailsScreen(talnolorContext, parentFragment, part, part.getStop());
            getNavigator().navigateTo(screen, null, TalnolorBaseActivity.MODE_FORWARD);
        }
    }

    /**
     * Listener zum Laden der Stationsdetails.
     */
    public class DetailClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Does nothing without a search request. Otherwise it flags details as loading and
            // then loads station info in one of two ways. If the station entry found for the
            // request has a station, the loader receives it directly. Otherwise a StationInfoTask
            // runs the request on a new background thread. Both paths report to a fresh
            // DetailsCallback of the request handler.
            StationBoardViewModel.RequestHandler handler = viewModel.requestHandler;
            ConnectionRequest request = viewModel.getSearchDataSource().getValue();
            if (request != null) {
                viewModel.detailsLoading.postValue(Boolean.TRUE);
                StationInfoLoader loader = new StationInfoLoader(handler.context);
                StationEntry entry = StationEntries.find(request);
                if (entry != null && entry.getStation() != null) {
                    loader.load(entry.getStation(), handler.new DetailsCallback());
                } else {
                    StationBoardViewModel.RequestHandler.DetailsCallback callback = handler.new DetailsCallback();
                    new Thread(new StationInfoTask(loader, loader.requestContext, request, callback)).start();
                }
            }
        }
    }

    /**
     * Listener für „mehr“ Anforderungen.
     */
    public class MoreClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Webbug.trackEvent("stationboard-overview-more-pressed");
            StationBoardViewModel.RequestHandler handler = viewModel.requestHandler;
            // With a pager, this shows loading, fetches the next page and then reposts the
            // selection so that selection-based LiveData recompute. Without a pager it reports an
            // error instead. moreRequested is set in both cases.
            if (handler.pager != null) {
                StationBoardViewModel.setLoading(viewModel, true);
                handler.pager.loadNext();
                viewModel.getController().reloadSelection();
            } else {
                StationBoardViewModel.setError(viewModel, "no data", true);
            }
            moreRequested = true;
        }
    }

    /**
     * Listener für die Offline-Suche.
     */
    public class SearchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Runs an offline-only search and hides the button at once; updateViews decides later
            // whether it reappears.
            viewModel.requestHandler.search(TalnolorDataTypes.SearchMode.OFFLINE_ONLY, true);
            offlineSearchButton.setVisibility(View.GONE);
        }
    }

    /**
     * Listener für das Anforderungen einer Aktualiserung.
     */
    public class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            // Pull-to-refresh takes the same path as the refresh menu action.
            requestRefresh();
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        requestMenuSetup();
        setPendingPush(parentPresenter);

        // The refresh menu item is added only when search is not purely offline and refresh is
        // hybrid or button-driven. The shortcut item needs launcher support for pinned shortcuts
        // and also the HOMESCREEN_SHORTCUT setting, which defaults to false.
        boolean offlineAllowed = AppConfig.instance.getSearchMethod() != MainConfig.SearchMethod.OFFLINE
                && AppConfig.instance.isHybridOrButtonRefresh();
        boolean hsAllowed = ShortcutManagerCompat.isRequestPinShortcutSupported(getContext())
                && AppConfig.instance.getBoolean("HOMESCREEN_SHORTCUT", false);

        if (offlineAllowed) {
            addMenuItem(new RefreshMenuAction(0, this::requestRefresh));
        }
        if (hsAllowed) {
            addMenuAction(R.string.haf_shortcut_menu_item, 5, this::openStationSearch)
                    .setShowAsActionIfRoom(false);
        }
    }

    /**
     * {@inheritDoc}
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(de.talnolor.android.R.layout.haf_screen_stationtable_result,
                container, false);

        // Leertext konfigurieren.
        emptyView = rootView.findViewById(R.id.list_empty);
        // Makes links inside the empty text tappable.
        emptyView.setMovementMethod(LinkMovementMethod.getInstance());

        // Refresh-Mechanismus, merken.
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_stations);
        if (swipeRefresh != null) {
            // Pull-to-refresh is enabled only in pull or hybrid refresh mode and only when search
            // is not purely offline. The listener is attached regardless.
            swipeRefresh.setEnabled(AppConfig.instance.isRefreshModePullOrHybrid()
                    && AppConfig.instance.getSearchMethod() != MainConfig.SearchMethod.OFFLINE);
            swipeRefresh.setOnRefreshListener(new RefreshListener());
            ViewUtilsKt.setSwipeRefreshColors(swipeRefresh);
        }

        offlineText = rootView.findViewById(R.id.text_offline);
        offlineSearchButton = rootView.findViewById(R.id.button_search_offline);

        connectionDateText = rootView.findViewById(R.id.text_connection_date);

        // Adapter initialisieren und konfigurieren.
        StationTableAdapter adapter = new StationTableAdapter(getContext(),
                new JourneyClickListener(),
                new MoreClickListener(),
                new DetailClickListener()
        );
        StationBoardViewModel model = viewModel;
        // Held through a WeakReference, so the adapter's reference does not keep the fragment
        // reachable.
        adapter.lifecycleOwnerRef = new WeakReference<>(this);
        // All observers below use the view's lifecycle owner, so they stop when the view is
        // destroyed.
        model.getSearchResults().observe(getViewLifecycleOwner(), adapter::onFavoriteChanged);
        StationBoardSettings settings = model.viewModel.settings;
        settings.groupMode.observe(getViewLifecycleOwner(), adapter::setFilterActive);
        LiveData<Boolean> countdown = settings.countdownMode;
        countdown.observe(getViewLifecycleOwner(), value -> adapter.onGroupedChanged(model, value));
        StationTableViewModel controller = model.getController();
        controller.resultLiveData.observe(getViewLifecycleOwner(), data -> adapter.onPagingStateChanged(model, data));
        controller.getResults().observe(getViewLifecycleOwner(), adapter::onResultChanged);
        StationTableFooter footer = adapter.footerItem;
        controller.laterLabel.observe(getViewLifecycleOwner(), new MessageObserver(footer));

        // The later and empty controls and the details-loading state reach the adapter only
        // outside simple mode and only when filtering is enabled.
        if (!AppConfig.instance.isStationTableSimpleMode() && AppConfig.instance.isStationTableFilterEnabled()) {
            controller.primaryControls.observe(getViewLifecycleOwner(), adapter::setLaterVisible);
            controller.secondaryControls.observe(getViewLifecycleOwner(), adapter::setEmpty);
            controller.mainModel.detailsLoading.observe(getViewLifecycleOwner(), adapter::setLoading);
        }
        stationList = rootView.findViewById(R.id.list_station);

        // Adapter in die Liste einhängen.
        stationList.setAdapter(adapter);

        if (offlineSearchButton != null) {
            offlineSearchButton.setOnClickListener(new SearchClickListener());
        }

        // Mode changes also reach the fragment itself through GroupModeObserver and
        // CountdownModeObserver. The visibility of the connection date text follows countdownMode.
        StationBoardViewModel currentModel = viewModel;
        if (currentModel != null) {
            StationBoardSettings currentSettings = currentModel.viewModel.settings;
            currentSettings.groupMode.observe(getViewLifecycleOwner(), new GroupModeObserver(this));
            LiveData<Boolean> countdownMode = currentSettings.countdownMode;
            countdownMode.observe(getViewLifecycleOwner(), new CountdownModeObserver(this));
            if (connectionDateText != null) {
                AppUtils.bindVisibleOrGone(connectionDateText, getViewLifecycleOwner(), countdownMode);
            }
        }

        // These observers update the fragment from the selection, title, load status, journey list
        // and results, all tied to the view lifecycle.
        StationTableViewModel tableController = viewModel.getController();
        tableController.getSelection().observe(getViewLifecycleOwner(), new SelectionObserver(this));
        tableController.titleText.observe(getViewLifecycleOwner(), new TitleObserver(this));
        tableController.resultStatus.observe(getViewLifecycleOwner(), new LoadStateObserver(this));
        tableController.journeysResult.observe(getViewLifecycleOwner(), new JourneysObserver(this));
        tableController.getResults().observe(getViewLifecycleOwner(), new ResultObserver(this));
        if (emptyView != null) {
            AppUtils.bindText(emptyView, getViewLifecycleOwner(), tableController.emptyMessage);
        }
        if (emptyView != null) {
            AppUtils.bindVisibleOrGone(emptyView, getViewLifecycleOwner(), tableController.showEmpty);
        }
        // Each message that MessageUpdater posts, which happens when a result carries both data
        // and a message, is shown as a short toast.
        tableController.messages.observe(getViewLifecycleOwner(),
                sequence -> Toast.makeText(getContext(), sequence, Toast.LENGTH_SHORT).show());

        return rootView;
    }

    /**
     * Einfache Helper-Methode zur Konfiguration des Textes.
     */
    public final void updateViews() {
        // The spinner shows only while loading and while no refresh is pending.
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(loading && !refreshPending);
        }

        if (offlineSearchButton != null) {
            StationTableViewModel controller = viewModel.getController();
            Boolean hasResult = controller.mainModel.hasSearchResult.getValue();
            Boolean hadResult = controller.mainModel.searchResults.getValue();
            Boolean hasData = controller.mainModel.hasDataAvailable.getValue();

            // Null flags count as false, except hasDataAvailable, where null counts as no data.
            // For example, true, true and null while loading shows the button, and any combination
            // while not loading hides it.
            boolean isShownForOffline = hasResult != null && hasResult && (hasData == null || !hasData) &&
                    hadResult != null && hadResult;

            offlineSearchButton.setVisibility(loading && isShownForOffline ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter once the view is destroyed; stationList was set in onCreateView.
        stationList.setAdapter(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer is cancelled and dropped so that refreshes stop while paused. onResume creates
        // a new Timer because a cancelled java.util.Timer cannot schedule again.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Automatische Aktualisierung der Stationstafel konfigurieren und starten.
        long autoRefreshInterval = AppConfig.instance.preferences.getInt("STATIONTABLE_AUTO_REFRESH_INTERVAL", 0) * 1000L;
        long refreshTickInterval = autoRefreshInterval > 0 ? Math.min(20000, autoRefreshInterval) : 60000;
        refreshTickInterval /= 4;
        refreshTimer = new Timer();
        // The first run is at the next full minute. A time of 12:03:40 gives 12:04:00, and a time
        // of exactly 12:04:00 gives 12:05:00.
        refreshTimer.schedule(new DelayedRefreshTask(this, autoRefreshInterval),
                new Date((System.currentTimeMillis() + 60000) / 60000 * 60000), // auf volle Minute aufgerundete aktuelle Uhrzeit
                refreshTickInterval);
        // Only the primary tab requests screen tracking on resume; the other tabs request it in
        // setUserVisibleHint.
        if (isPrimaryTab) {
            needsTracking = true;
        }
        trackScreenIfNeeded();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        StationTableViewModel controller = viewModel.getController();
        LoadState state = controller.resultStatus.getValue();
        ConnectionRequestBase request = controller.getSelection().getValue();
        // Lazy loading: the first time the tab becomes visible with a selection and no result
        // status yet, it searches with the selection's own search mode.
        if (isVisibleToUser && firstVisible && state == null && request != null) {
            // Lazy Loading für Tabs.
            viewModel.requestHandler.search(request.searchMode, false);
        }

        if (isVisibleToUser) {
            firstVisible = false;
        }

        if (isVisibleToUser && !isPrimaryTab) {
            // Clearing the shared key makes trackDisplay send its event whenever a secondary tab
            // becomes visible. trackScreenIfNeeded runs only while attached, since it calls
            // requireActivity.
            lastTrackedKey = null; // trigger state tracking.
            trackDisplay();
            needsTracking = true;

            if (getActivity() != null) {
                trackScreenIfNeeded();
            }
        }
    }

    @Override
    public boolean handleMapScreen(BasicMapScreen mapScreen) {
        // Sets a single map point, the selection's start location, and returns true whether or not
        // a point was applied.
        if (viewModel != null && viewModel.getController().getSelection().getValue() != null) {
            MapOptions mapRequest = new MapOptions();
            mapRequest.setEnabled(true);
            mapRequest.points = new GeoPoint[]{viewModel.getController().getSelection().getValue().start.getPoint()};
            mapScreen.applyMapRequest(mapRequest);
        }

        return true;
    }


    /**
     * Aktualisiert die Ortsinformationen sofern nicht schon geschehen.
     */
    public final synchronized void requestRefresh() {
        // The tracking event is sent on every call. A pending refresh is consumed by clearing the
        // flag and updating the views, without a search. Otherwise a search with a null mode
        // starts, unless one is already loading.
        Webbug.trackEvent("stationboard-request-triggered", new Webbug.KeyValue("type", "refresh"));
        if (refreshPending) {
            refreshPending = false;
            updateViews();
        } else if (!loading) {
            viewModel.requestHandler.search(null, true);
        }
    }

    /**
     * Erzeugt Tracking-Daten über den aktuellen Tab.
     */
    public final void trackDisplay() {
        // The key holds two digits, grouped first and countdown second. For example, grouped
        // without countdown gives "10" and the type "grouped+bytime".
        String current = (groupedMode ? "1" : "0") + (countdownMode ? "1" : "0");
        if (current.equals(lastTrackedKey)) {
            return;
        }

        lastTrackedKey = current;

        String value = (countdownMode ? "countdown" : "bytime");
        value = (groupedMode ? "grouped" : "chronological") + "+" + value;

        Webbug.trackEvent("stationboard-overview-displayed",
                new Webbug.KeyValue("type", value));
    }

    /**
     * Triggers the tracking event for the current screen, if applicable.
     */
    public final void trackScreenIfNeeded() {
        if (!needsTracking) {
            return;
        }

        // The flag is cleared before the selection check, so a call made without a selection drops
        // the tracking request.
        needsTracking = false;
        ConnectionRequestBase request = viewModel.getController().getSelection().getValue();
        if (request == null) {
            return;
        }

        // Each call sends two screen events: one with the direction in its name, and one generic
        // name that carries the direction as a type key.
        String val = request.departure ? "departures" : "arrivals";

        // Values are formatted like this: stationboard-overview-departures and stationboard-overview-arrivals
        Webbug.trackScreen(requireActivity(), "stationboard-overview-" + val);

        // Values are formatted like this: stationboard-overview, which requires the type key.
        Webbug.trackScreen(requireActivity(), "stationboard-overview", new Webbug.KeyValue("type", val));
    }
}
