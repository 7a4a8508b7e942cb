/*
 * Shows the results of a connection search as a list, optionally with a time matrix, and hosts the
 * paging, offline-data and commuter-alarm controls around it. A search starts in showSearchResult
 * or showSearchResultOrOffline. Ungrouped mode runs one ConnectionLoader, grouped modes run a
 * ConnectionGroupManager with one loader per group, and both report into the shared
 * SearchCallback. That callback posts results to the main thread, where the list adapter, matrix,
 * header messages and button states are updated from the shared fields request, connections,
 * searching and the scroll flags. initScreen builds the adapters before onCreateView binds them,
 * and onShow starts a matrix clock timer that onHide stops. A non-null commute trip turns grouping
 * off and replaces the scroll buttons with push controls.
 */
package app.connection.overview;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.legacy.widget.Space;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.options.via.ExpandViewAdapter;
import app.options.via.ConnectionOverviewListener;
import app.connection.matrix.MatrixColumn;
import app.connection.matrix.MatrixItem;
import app.core.AppConfig;
import app.core.ConfigBase;
import app.core.HomeSettings;
import app.core.Navigator;
import app.config.messages.MessageMapping;
import app.push.subscription.Connection;
import app.push.subscription.ConnectionList;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.ExtendedSection;
import app.push.subscription.Leg;
import app.push.subscription.PushSubscription;
import app.data.history.SearchHistory;
import app.events.request.ConnectionRequestBase;
import app.events.request.RequestError;
import app.connection.ConnectionLoader;
import app.connection.ConnectionListener;
import app.connection.ConnectionRequest;
import app.data.request.connection.ConnectionSearchListener;
import app.data.request.connection.OfflineConnectionLoader;
import c.a.r.u2.x.connectiongroup.ConnectionGroupManager;
import app.data.request.offline.OfflineDownloadListener;
import app.client.VersionInfo;
import app.util.AppUtils;
import app.hint.SotHintController;
import app.map.overlay2.MarkerLayer;
import app.push3.PushStorage;
import app.push2.PushSnoozeTask;
import app.push2.PushUpdateTask;
import app.net.http.Cancellable;
import app.net.http.HttpRequester;
import app.request.PushHelper;
import app.ui.base.BaseFragment;
import app.ui.base.MenuAction;
import app.search.SearchUtils;
import app.shortcut.ShortcutData;
import app.shortcut.RalneVikShortcuts;
import app.storage.Storage;
import app.trm.TrmContext;
import app.trm.TrmScreenType;
import app.ui.adapter.ConnectionGroupSelector;
import app.client.ui.adapter.ConnectionListAdapter;
import app.ui.adapter.ConnectionOverviewAdapter;
import app.connection.details.StationBoardFooterData;
import app.veldavia.expand.ConnectionGroupController;
import app.veldavia.expand.ExpandItemAdapter;
import app.ui.message.ExpandCommandListener;
import app.core.ui.message.MessageClickListener;
import app.datetime.ShortcutEditorScreen;
import app.push.reminder.PushIntervalScreen;
import app.push.reminder.PushMessageListScreen;
import app.ui.view.DividerDecoration;
import app.ui.view.PenaltyEditor;
import app.usage.UsageTracker;
import app.common.BitmapUtils;
import app.util.GridDividerDecoration;
import app.util.ProductResources;
import app.common.TextLength;
import app.common.ThreadPool;
import app.common.ViewUtilsKt;

import de.talnolor.app.MainConfig;
import de.talnolor.app.menu.actions.RefreshMenuAction;
import de.talnolor.app.menu.actions.SimpleMenuAction;
import de.talnolor.common.R;
import de.talnolor.data.Location;
import de.talnolor.data.request.connection.groups.ConnectionGroupConfiguration;
import de.talnolor.data.request.connection.groups.ConnectionGroupConfigurations;
import de.talnolor.data.ralnevik.RalneVikItem;
import de.talnolor.data.ralnevik.RalneVikStore;
import de.talnolor.maps.screen.BasicMapScreen;
import de.talnolor.tracking.Webbug;
import de.talnolor.trm.TrmLocationType;
import de.talnolor.ui.planner.matrix.MatrixView;
import de.talnolor.ui.view.ConnectionHintView;
import de.talnolor.ui.view.ConnectionOverviewHeaderView;
import de.talnolor.ui.view.ConnectionSortOptionsLayout;
import de.talnolor.ui.view.ConnectionView;
import de.talnolor.ui.view.CustomListView;
import de.talnolor.ui.view.ExpandView;
import de.talnolor.ui.view.OptionDescriptionView;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ConnectionResultsFragment extends BaseFragment implements ConnectionDetailsFragment.ConnectionChangeListener, SelectionListener, SearchHost {
    /**
     * Read once per instance; when false, updateSelectedGroupText leaves selectedGroupText
     * untouched even in tab mode.
     */
    public final boolean showSelectedGroupName = AppConfig.instance.getBoolean("OVERVIEW_SHOW_SELECTED_GROUP_NAME", false);
    /**
     * Fixed at construction: UNGROUPED whenever a commute trip is passed or useConfig is true,
     * otherwise the app-wide setting. It decides the list adapter in initScreen, the content
     * layout in onCreateView, and whether showSearchResult uses one loader or a
     * ConnectionGroupManager.
     */
    public final MainConfig.ConnectionGroupMode groupingMode;
    /**
     * Set by showSearchResult and showSearchResultOrOffline. updateTitle, updateMatrix and
     * showCommuterAlertSettings read it without a null check, so they must run only after a
     * request has been stored.
     */
    public ConnectionRequest request = null;
    public CustomListView connectionList;
    public TextView offlineText;
    public View downloadP2wButton;
    public View updateP2wButton;
    public View searchOfflineButton;
    public ProgressBar loadingProgress;
    public Button earlierButton;
    public Button laterButton;
    public Button firstButton;
    public Button lastButton;
    public Button nowButton;
    public Button pushMessagesButton;
    public Button pausePushButton;
    public Button resumePushButton;
    public Button modifyPushButton;
    public Switch pausePushSwitch;
    public Button pushIntervalButton;
    public View connectionListHeader;
    public CustomListView upperMessageList;
    public CustomListView groupHeaderMessages;
    public StationBoardFooterData<ConnectionList> upperMessageAdapter;
    public StationBoardFooterData<ConnectionList> lowerMessageAdapter;
    public ConnectionListAdapter listAdapter;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * True from the moment scheduleSearchScroll is called with true until it is called with false.
     * updateOfflineButtons, updateFirstLastButtons and handleMapScreen treat results as
     * unavailable while it is set.
     */
    public boolean searching = false;
    /**
     * Toggled by SearchCallback.onPause and onContinue; GlobalProgressUpdater is posted after each
     * change to show the new state.
     */
    public boolean searchPaused = false;
    public TextView noteText;
    /**
     * In ungrouped mode this is the single loader created by startSearch; in tab mode it is the
     * loader of the selected group, swapped by applyGroupConfiguration. startGroupedSearch clears
     * it, and until a group is applied the scroll buttons show the limit-reached dialog.
     */
    public ConnectionLoader connectionSearch;
    public MatrixView matrixView;
    public SimpleMenuAction matrixAction;
    public MenuAction refreshAction;
    public MenuAction shortcutAction;
    public ViewGroup sotLegendList;
    public OptionDescriptionView optionsDescription;
    public ConnectionHintView connectionHintView;
    public PenaltyEditor penaltyEditor;
    /**
     * When true, onShow replays the last searching state and progress after the screen becomes
     * visible again.
     */
    public boolean restoreLoadingState;
    /**
     * Asks updateMatrix to jump to the first or last column on its next run. updateMatrix resets
     * both flags to false every time it runs, so each request is used only once.
     */
    public boolean scrollToFirst;
    public boolean scrollToLast;
    public Storage prefs;
    public View sotHintLayout;
    public SotHintController hintController;
    /**
     * Counts completed earlier/later page loads; incremented in SearchCallback.onComplete for
     * those actions.
     */
    public int scrollOffset = 0;
    public ConnectionGroupSelector groupSelector;
    public ConnectionSortOptionsLayout sortOptionsLayout;
    public ConnectionSortOptionsLayout.SortAdapter sortAdapter;
    /**
     * The connection last opened in details or reported back through onConnectionChanged;
     * handleMapScreen draws it on the map.
     */
    public Connection selectedConnection;
    /**
     * Created by startGroupedSearch in grouped modes; when non-null, cancelSearch and
     * refreshConnections act on its group loaders.
     */
    public ConnectionGroupManager groupedSearch;
    //Maps
    public MarkerLayer markerLayer;
    public boolean matrixEnabled;
    public boolean penaltyEditorEnabled;
    public boolean intervalButtonHidden = false;
    /**
     * The result list currently shown. applyGroupConfiguration sets it to null while the new group
     * loads, so every reader must handle null.
     */
    public ConnectionList connections;
    public ConnectionGroupConfiguration groupConfiguration;
    public ConnectionGroupConfigurations groupConfigurations;
    public ViewGroup rootView;
    public ConnectionOverviewHeaderView overviewHeader;
    /**
     * Whether the list header is hidden
     */
    public boolean hideListHeader;
    /**
     * Screen the back action returns to, also used as the origin when opening the planner to edit
     * a commute trip.
     */
    public BaseFragment parentScreen;
    /**
     * Non-null puts the screen into commuter-alarm mode: grouping is off, scroll buttons are
     * hidden and push controls are shown. updateIntervalView replaces it with the copy loaded from
     * PushStorage, or with null if none is found.
     */
    public PushSubscription commuteTrip;
    /**
     * Exists only between onShow and onHide; onShow creates it, and onHide cancels it and sets it
     * back to null.
     */
    public Timer refreshTimer;
    public TextView selectedGroupText;
    /**
     * Backs getIntervalButtonVisibility; updateIntervalView sets it to false in commuter mode and
     * to shouldShowIntervalButton otherwise.
     */
    public final MutableLiveData<Boolean> hintVisible = new MutableLiveData<>(Boolean.FALSE);
    public final MutableLiveData<Boolean> overlayVisible = new MutableLiveData<>(Boolean.FALSE);
    /**
     * The one listener attached to the active loader or group manager. startSearch creates it
     * together with the loader, startGroupedSearch replaces it, and applyGroupConfiguration moves
     * it from one group loader to the next.
     */
    public SearchCallback searchCallback;

    /**
     * Only reads configuration and schedules initScreen; views are built later in onCreateView.
     * groupConfigurations stays null in ungrouped mode, and each reader of it sits behind a
     * grouped-mode check.
     */
    public ConnectionResultsFragment(BaseFragment parent, PushSubscription commuteTrip, boolean useConfig) {
        parentScreen = parent;
        this.commuteTrip = commuteTrip;
        if (commuteTrip != null || useConfig) {
            groupingMode = MainConfig.ConnectionGroupMode.UNGROUPED;
        } else {
            groupingMode = AppConfig.instance.getConnectionGroupMode();
        }
        if (groupingMode != MainConfig.ConnectionGroupMode.UNGROUPED) {
            groupConfigurations = MainConfig.instance.getConnectionGroupConfigurations();
        }

        prefs = AppUtils.getProfileByName("ConnectionOverview");

        matrixEnabled = AppConfig.instance.getBoolean("MATRIX", false);
        penaltyEditorEnabled = AppConfig.instance.getBoolean("PERL_PENALTY_EDITOR_ENABLED", false);
        // initScreen needs a context for its adapters, so it waits until the fragment is attached.
        // onCreateView binds listAdapter and therefore depends on initScreen having run.
        runWhenAttached(this::initScreen);
        // Going back first cancels any running search. Navigation to the parent happens here only
        // when this fragment is not nested in another fragment.
        backAction = () -> {
            cancelSearch();
            if (getParentFragment() == null) {
                getNavigator().navigateTo(parent, parent, 9);
            }
        };
    }

    /**
     * Rebuilds the matrix from the current list: one MatrixColumn per connection, holding one
     * MatrixItem per leg, plus duration, change count and optional tariff labels. The columns are
     * then shown according to scrollToFirst, scrollToLast or an empty list. The data block runs
     * only when the fragment is added and the matrix exists and is enabled. The loading flag,
     * clock and scroll-flag reset at the end run in every case.
     */
    public static void updateMatrix(ConnectionResultsFragment o) {
        if (o.isAdded() && o.matrixView != null && o.matrixEnabled) {
            Calendar searchDate = Calendar.getInstance();
            // The matrix date comes from the request time, or from the current time when the
            // request has none; o.request itself must be non-null.
            searchDate.setTimeInMillis((o.request.requestTime != null ? o.request.requestTime : new TalnolorDateTime()).getMillis());
            o.matrixView.setSearchDate(searchDate);
            ArrayList<MatrixColumn> extra = new ArrayList<>();
            for (int i = 0; o.connections != null && i < o.connections.getCount(); i++) {
                ArrayList<MatrixItem> imageList = new ArrayList<>();
                Connection connection = o.connections.getConnection(i);
                // Each leg's times are built on the connection's own day number, combined with the
                // stop's time value through TalnolorDateTime, then converted to a Calendar to get
                // the item's millisecond bounds.
                int date = connection.getDate().daysSince1980();
                for (int j = 0; j < connection.getSectionCount(); j++) {
                    Leg section = connection.getSection(j);
                    Calendar departureTime = Calendar.getInstance();
                    int value = section.getDepartureStop().getDepartureTime();
                    departureTime.setTimeInMillis(new TalnolorDateTime(date, value).getMillis());

                    Calendar arrivalTime = Calendar.getInstance();
                    value = section.getArrivalStop().getArrivalTime();
                    arrivalTime.setTimeInMillis(new TalnolorDateTime(date, value).getMillis());

                    ProductResources icon = new ProductResources(o.getContext(), section);
                    Bitmap nearbyIcon;
                    // Products marked hidden get a null bitmap; the MatrixItem still carries the
                    // product color.
                    if (icon.hidden) {
                        nearbyIcon = null;
                    } else {
                        Context iconContext = icon.context;
                        int iconResId = icon.getIconResId();
                        // the small icon size is loaded lazily
                        if (icon.smallIconSize == null) {
                            icon.smallIconSize = icon.context.getResources().getDimensionPixelSize(R.dimen.haf_prod_icon_small_size);
                        }
                        nearbyIcon = BitmapUtils.loadScaledBitmapResource(iconContext, iconResId, icon.smallIconSize);
                    }
                    // Only ExtendedSection legs carry a product label; other legs keep the empty
                    // string.
                    String productName = "";
                    if (section instanceof ExtendedSection) {
                        productName = ((ExtendedSection) section).getIcon().getText();
                    }

                    // Labels longer than five characters are cut to five plus an ellipsis, so a
                    // seven-letter name becomes its first five letters followed by the ellipsis. A
                    // null label from getText is passed on unchanged.
                    if (productName != null && productName.length() > 5) {
                        productName = productName.substring(0, 5) + "\u2026";
                    }

                    imageList.add(new MatrixItem(departureTime.getTimeInMillis(), arrivalTime.getTimeInMillis(), productName, icon.getColor(), nearbyIcon));
                }

                MatrixColumn it = new MatrixColumn(imageList);

                // Duration text, change count through a plural resource, and tariff are attached
                // after the items. The tariff field is left untouched when getPriceText returns
                // null.
                String arrivalScamberText = AppUtils.formatDuration(o.requireContext(), connection.getDuration(), TextLength.NORMAL);
                it.duration = arrivalScamberText;
                String changeCount = o.getResources().getQuantityString(R.plurals.haf_changes, connection.getChangeCount(), connection.getChangeCount());
                it.changes = changeCount;
                String formattedTariff = AppUtils.getPriceText(o.getContext(), connection.getTariff());
                if (formattedTariff != null) {
                    it.tariff = formattedTariff;
                }

                extra.add(it);
            }

            // How the columns are shown: with scrollToFirst they scroll to column 0, with
            // scrollToLast they scroll to the last column, an empty list shows the no-connection
            // error, and otherwise the first column is fitted vertically. Both scroll cases pass
            // 3000 to scrollToColumn and skip the error handling.
            if (!o.scrollToFirst) {
                if (o.scrollToLast) {
                    o.matrixView.setMatrixConnections(extra, false);
                    o.matrixView.scrollToColumn(extra.size() - 1, 3000);
                } else if (extra.isEmpty()) {
                    o.matrixView.showError(true);
                    o.matrixView.setMatrixConnections(extra);
                    o.matrixView.setErrorText(o.getContext().getResources().getString(R.string.haf_no_connection));
                } else {
                    o.matrixView.showError(false);
                    o.matrixView.setMatrixConnections(extra);
                    MatrixView matrix = o.matrixView;
                    // fit the viewport vertically to the first column
                    if (matrix.columns.size() > 0) {
                        matrix.stopScroll();
                        MatrixColumn firstColumn = matrix.columns.get(0);
                        // The top comes from the first item's departure and the bottom from the
                        // last item's arrival, so the first connection must have at least one leg.
                        // getVerticalPadding widens the span on both sides before
                        // constrainViewport clamps it.
                        int top = matrix.getYForTime(firstColumn.items.get(0).departureTime);
                        ArrayList<MatrixItem> items = firstColumn.items;
                        int bottom = matrix.getYForTime(items.get(items.size() - 1).arrivalTime);
                        float padding = matrix.getVerticalPadding(top, bottom);
                        RectF viewport = matrix.viewport;
                        viewport.top = top - padding;
                        viewport.bottom = bottom + padding;
                        matrix.constrainViewport();
                        // The horizontal step waits until the content rectangle has a width,
                        // because that width is used as a divisor.
                        if (matrix.contentRect.width() != 0) {
                            float width = matrix.viewport.width();
                            matrix.moveViewport(matrix.horizontalOffset / matrix.contentRect.width() * width * 0, matrix.viewport.bottom);
                            matrix.constrainViewport();
                            matrix.updateScrollbars();
                            matrix.constrainViewport();
                        }
                    }
                }
            } else {
                o.matrixView.setMatrixConnections(extra, true);
                o.matrixView.scrollToColumn(0, 3000);
            }
        }
        // These steps run even when the matrix data was not rebuilt, so the loading indicator
        // always clears and the clock line moves to now.
        if (o.matrixView != null) {
            o.matrixView.setLoading(false);
            o.matrixView.setCurrentTime(Calendar.getInstance());
        }
        // Both scroll requests are used up here, whether or not they took effect.
        o.scrollToFirst = false;
        o.scrollToLast = false;
        if (o.matrixView != null && o.matrixView.getVisibility() == RecyclerView.VISIBLE) {
            o.matrixView.refresh();
        }
    }

    /**
     * Static twin of updateGroupHeader for callers that hold only the fragment. It points the
     * header and footer message adapters at the given list, shows the upper message list only when
     * it has entries, and creates a new group-header adapter on every call. SearchCallback passes
     * connections here, which may still be null.
     */
    public static void setGroupHeaderAdapter(ConnectionResultsFragment o, ConnectionList list) {
        if (o.upperMessageAdapter != null) {
            o.upperMessageAdapter.setHolder(list);
            o.upperMessageAdapter.notifyDataChanged();
            ViewUtilsKt.setVisible(o.upperMessageList, o.upperMessageAdapter.getCount() > 0);
        }
        if (o.lowerMessageAdapter != null) {
            o.lowerMessageAdapter.setHolder(list);
            o.lowerMessageAdapter.notifyDataChanged();
        }

        MessageMapping mapping = MessageMapping.getInstance(o.requireContext());
        StationBoardFooterData<ConnectionList> adapter = new StationBoardFooterData<>(o.requireContext(), mapping.containers.get("ConnectionOverviewGroupHeader"), list, false);
        if (o.groupHeaderMessages != null) {
            o.groupHeaderMessages.setAdapter(adapter);
        }
    }

    /**
     * Pauses (pause true) or resumes the commute trip for today. A PushSnoozeTask runs on a new
     * plain thread with a fresh HttpRequester, and cancelling the progress dialog cancels that
     * request. The dialog is handed to PauseTodayCallback with the pause flag and is not shown
     * here. o.commuteTrip must be non-null.
     */
    public static void runPushAction(ConnectionResultsFragment o, boolean pause) {
        Context ctx = o.requireContext();
        ProgressDialog dlg = new ProgressDialog(ctx);
        Cancellable request = new HttpRequester(ctx);

        dlg.setOnCancelListener(dialog -> request.cancel());

        PushSnoozeTask task = new PushSnoozeTask(ctx, request);
        String pushId = o.commuteTrip.getId();
        PauseTodayCallback il = new PauseTodayCallback(o, dlg, ctx, pause);
        task.snoozeToday = pause;
        task.silent = false;
        task.progress = il;
        task.pushId = pushId;
        new Thread(task).start();
    }

    /**
     * Switches the tab-mode list to another group. The old loader is detached and cancelled and
     * the list is emptied; then the group's loader from groupedSearch is attached and fully
     * refreshed. After that the selector, sort options, group name, first/last buttons, interval
     * view and no-connection hint are updated. groupedSearch must hold a loader for config's id,
     * otherwise addListener is called on null.
     */
    public static void applyGroupConfiguration(ConnectionResultsFragment o, ConnectionGroupConfiguration config) {
        o.groupConfiguration = config;
        if (o.connectionSearch != null) {
            // The listener is removed first so that later events from the old group's loader no
            // longer arrive at searchCallback.
            o.connectionSearch.removeListener(o.searchCallback);
            o.connectionSearch.cancel();
        }
        // Both the field and the adapter's copy are cleared, so nothing of the previous group
        // stays visible while the new one loads.
        o.connections = null;
        o.listAdapter.connections = null;
        o.listAdapter.notifyDataChanged();
        o.connectionSearch = o.groupedSearch.groupsById.get(config.getId());
        o.connectionSearch.addListener(o.searchCallback);
        o.connectionSearch.refreshAll();

        o.groupSelector.select(config.getId());

        if (o.sortOptionsLayout != null) {
            o.sortOptionsLayout.setConfiguration(o.groupConfiguration);
        }

        o.updateSelectedGroupText();

        o.updateFirstLastButtons();
        o.updateIntervalView();
        o.updateFirstButtonVisibility();
    }

    public static void updateIntervalButtons(ConnectionResultsFragment o) {
        o.updateIntervalView();
    }

    /**
     * Decides the two offline-data buttons. Both need no running search, offline mode off, offline
     * download enabled, a request that supports offline search and an OfflineConnectionLoader as
     * current loader. The download button also needs the loader to have no offline data; the
     * update button needs an available update. Example: with data present and an update available,
     * only the update button shows. A button missing from the layout is skipped.
     */
    public static void updateOfflineButtons(ConnectionResultsFragment o) {
        boolean showDownloadButton = false;
        boolean showUpdateButton = false;
        boolean offlineEnabled = AppConfig.instance.isOfflineMode();
        boolean isLocationBased = !offlineEnabled && AppConfig.instance.isOfflineDownloadEnabled() && o.request != null && o.request.supportsOfflineSearch();
        if (o.downloadP2wButton != null) {
            showDownloadButton = !o.searching && isLocationBased && o.getOfflineLoader() != null && !o.getOfflineLoader().hasOfflineData();
            o.downloadP2wButton.setVisibility(showDownloadButton ? RecyclerView.VISIBLE : RecyclerView.GONE);
        }
        if (o.updateP2wButton != null) {
            showUpdateButton = !o.searching && isLocationBased && o.getOfflineLoader() != null && o.getOfflineLoader().isUpdateAvailable();
            o.updateP2wButton.setVisibility(showUpdateButton ? RecyclerView.VISIBLE : RecyclerView.GONE);
        }
    }

    /**
     * Sets searching at once, then posts LoadingStateUpdater to the main looper 50 ms later to
     * apply the state and action to the views. Code that reads searching sees the new value before
     * the views change.
     */
    public static void scheduleSearchScroll(ConnectionResultsFragment o, boolean searching, ConnectionListener.ConnectionAction action) {
        o.searching = searching;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new LoadingStateUpdater(o, searching, action), 50L);
    }

    /**
     * Sorts the adapter's current list in place by the sort adapter's mode and tracks the mode
     * name lowercased with underscores turned into hyphens, so a mode named SOME_MODE is sent as
     * some-mode. It then redraws the list. Does nothing without a sort adapter or a loaded list.
     */
    public static void trackSortMode(ConnectionResultsFragment o) {
        if (o.sortAdapter != null && o.listAdapter.connections != null) {
            o.listAdapter.connections.sort(o.sortAdapter.getSortMode());
            Webbug.trackEvent("tripplanner-overview-sortmode-used",
                    new Webbug.KeyValue("type", o.sortAdapter.getSortMode().name().toLowerCase(java.util.Locale.ROOT).replaceAll("_", "-")));
            o.listAdapter.notifyDataChanged();
        }
    }

    /**
     * Rebuilds the menu from scratch. Refresh is always added, and is visible only when online and
     * refresh by button is configured. The matrix toggle exists only with the matrix feature and
     * starts in its off state. The shortcut entry needs pinning support plus HOMESCREEN_SHORTCUT,
     * and the penalty editor entry needs that feature.
     */
    public final void setupMenuActions() {
        menuItems.clear();

        RefreshMenuAction refresh = new RefreshMenuAction(0, this::refreshConnections);
        addMenuItem(refresh);
        refreshAction = refresh;
        boolean refreshVisible = isOnline() && AppConfig.instance.isHybridOrButtonRefresh();
        if (refreshAction != null) {
            refreshAction.setVisible(refreshVisible);
        }

        if (matrixEnabled) {
            SimpleMenuAction matrix = addMenuAction(0,
                    5, this::onMatrixAction);
            matrixAction = matrix;
            // updateMatrixButtons(false) also recomputes refresh visibility with the matrix taken
            // as hidden; onCreateView updates both again once the real visibility is known.
            updateMatrixButtons(false);
        }

        ConfigBase config = AppConfig.instance;
        Context context = getContext();
        if (androidx.core.content.pm.ShortcutManagerCompat.isRequestPinShortcutSupported(context) && config.getBoolean("HOMESCREEN_SHORTCUT", false)) {
            shortcutAction = addMenuAction(R.string.haf_shortcut_menu_item, 15, this::showShortcutEditor).setShowAsActionIfRoom(false);
        }

        if (penaltyEditorEnabled) {
            addSimpleMenuAction(0, de.talnolor.android.R.drawable.haf_ic_edit_push, 20, this::togglePenaltyEditor);
        }
    }

    /**
     * When a group manager exists, only it is cancelled, through cancelAll; otherwise the single
     * loader is cancelled. Without either, nothing happens.
     */
    public final void cancelSearch() {
        if (groupedSearch != null) {
            groupedSearch.cancelAll();
        } else if (connectionSearch != null) {
            connectionSearch.cancel();
        }
    }

    /**
     * Creates the loader and its callback only once. When a loader already exists the request
     * argument is ignored, and callers rely on restart() to run the search again.
     */
    public final void startSearch(ConnectionRequest request) {
        if (connectionSearch == null) {
            connectionSearch = SearchUtils.createConnectionLoader(getContext(), request);
            searchCallback = new SearchCallback();
            connectionSearch.addListener(searchCallback);
        }
    }

    /**
     * Non-null only when the current loader also supports offline search; the offline buttons and
     * hints depend on it.
     */
    public final OfflineConnectionLoader getOfflineLoader() {
        if (connectionSearch instanceof OfflineConnectionLoader) {
            return (OfflineConnectionLoader) connectionSearch;
        }
        return null;
    }

    /**
     * Picks the group whose id equals the stored home name, and falls back to the first group when
     * there is no home name or no id matches. For example, home name B with groups A, B returns B,
     * while with groups A, C it returns A. An empty list throws.
     */
    public final ConnectionGroupConfiguration findSavedGroup(List<ConnectionGroupConfiguration> groups) {
        ConnectionGroupConfiguration group = null;
        String homeName = HomeSettings.getInstance().homeName;
        if (homeName != null) {
            for (ConnectionGroupConfiguration currentGroup : groups) {
                if (homeName.equals(currentGroup.getId())) {
                    group = currentGroup;
                    break;
                }
            }
        } else {
            group = groups.get(0);
        }
        if (group == null) {
            group = groups.get(0);
        }
        return group;
    }

    /**
     * Opens the shortcut editor for the current request; does nothing before a request exists.
     */
    public final void showShortcutEditor() {
        if (request != null) {
            ShortcutEditorScreen screen = new ShortcutEditorScreen(this, new ShortcutData(request));
            talnolorContext.getNavigator().navigateTo(screen, this, 7);
        }
    }

    /**
     * Flips the matrix and stores "1" or "0" under the key that isMatrixVisible reads, so the
     * choice carries into the next onCreateView and onShow. The tracked type is vertical while the
     * matrix shows and horizontal otherwise.
     */
    public final void onMatrixAction() {
        toggleMatrixVisibility();
        if (matrixView != null) {
            prefs.putString("matrixVisbility", matrixView.getVisibility() == View.VISIBLE ? "1" : "0");
        }
        Webbug.trackEvent("tripplanner-overview-mode-changed",
                new Webbug.KeyValue("type", matrixView.getVisibility() == View.VISIBLE ? "vertical" : "horizontal"));
    }

    /**
     * The interval button needs push enabled, the PUSH_SHOW_INTERVAL_BUTTON_IN_OVERVIEW switch, at
     * least one connection, and hasId to know the list's key for the first connection. Only that
     * first connection is checked.
     */
    public final boolean shouldShowIntervalButton() {
        return AppConfig.instance.isPushEnabled()
                && AppConfig.instance.getBoolean("PUSH_SHOW_INTERVAL_BUTTON_IN_OVERVIEW", false)
                && connections != null
                && connections.getCount() > 0
                && connections.hasId(connections.getKey(connections.getConnection(0)));
    }

    /**
     * Any search method other than OFFLINE counts as online.
     */
    public final boolean isOnline() {
        return AppConfig.instance.getSearchMethod() != MainConfig.SearchMethod.OFFLINE;
    }

    /**
     * penaltyEditor is only created in onCreateView when the feature is enabled, the same
     * condition that adds the menu entry calling this.
     */
    public void togglePenaltyEditor() {
        penaltyEditor.penaltyEditorView.setVisibility(penaltyEditor.penaltyEditorView.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the adapters that onCreateView later binds. Tab mode gets a group selector.
     * Expandable groups get an ExpandViewAdapter that calls updateGroupHeader. Other modes get a
     * ConnectionOverviewAdapter, with sort buttons only in tab mode when configured, starting from
     * the saved group. The header and footer message adapters start with no list and get one from
     * updateGroupHeader or setGroupHeaderAdapter.
     */
    public void initScreen() {
        setTitleFromResource(R.string.haf_title_conn_overview);

        if (groupingMode == MainConfig.ConnectionGroupMode.TABBED_GROUPS) {
            groupSelector = new ConnectionGroupSelector(requireContext());
        }
        if (groupingMode == MainConfig.ConnectionGroupMode.EXPANDABLE_GROUPS) {
            listAdapter = new ExpandViewAdapter(talnolorContext, this::updateGroupHeader);
        } else {
            listAdapter = new ConnectionOverviewAdapter(requireContext(), null, commuteTrip != null);
            if (groupingMode == MainConfig.ConnectionGroupMode.TABBED_GROUPS
                    && AppConfig.instance.getBoolean("OVERVIEW_SHOW_SORT_BUTTONS", false)) {
                sortAdapter = new ConnectionSortOptionsLayout.SortAdapter(requireContext(),
                        findSavedGroup(MainConfig.instance.getConnectionGroupConfigurations().getGroups()));
            }
        }
        MessageMapping mapping = MessageMapping.getInstance(getContext());
        upperMessageAdapter = new StationBoardFooterData<>(getContext(), mapping.containers.get("ConnectionOverviewHeader"), null);
        lowerMessageAdapter = new StationBoardFooterData<>(getContext(), mapping.containers.get("ConnectionOverviewFooter"), null);

        // The adapter's commuter mode follows commuteTrip in every grouping mode.
        listAdapter.commuterMode = commuteTrip != null;
        setupMenuActions();
    }

    /**
     * No context is offered under the unified planner or before a request exists; otherwise it is
     * the overview screen with the request's target as destination.
     */
    @Override
    public TrmContext getTrmContext() {
        if (AppConfig.instance.getBoolean("USE_UNIFIED_PLANNER", false)) {
            return null;
        }
        if (request == null) {
            return null;
        }
        return new TrmContext(TrmScreenType.CONNECTION_OVERVIEW, TrmLocationType.DESTINATION, request.target);
    }

    /**
     * Runs on the thread pool, called from updateTitle, and looks for a stored item at the target
     * location. The dialog helper is then built on the main thread and receives either that item
     * or, when none matches, the current request. The request field is read when the posted task
     * runs, not when this method starts.
     */
    public void showRalneVik(Location target) {
        RalneVikItem existingItem = null;
        for (RalneVikItem item : RalneVikStore.getInstance().getAll()) {
            if (item.getLocation().equals(target)) {
                existingItem = item;
                break;
            }
        }
        if (existingItem != null) {
            RalneVikItem finalItem = existingItem;
            app.common.AppUtils.runOnMainThread(() -> {
                RalneVikShortcuts showDialog = new RalneVikShortcuts(getContext());
                showDialog.addItem(finalItem);
            });
        } else {
            app.common.AppUtils.runOnMainThread(() -> {
                RalneVikShortcuts openDialog = new RalneVikShortcuts(getContext());
                openDialog.addRequest(request);
            });
        }
    }

    /**
     * Opens the planner prefilled for editing the commute trip. The trip's stored request is
     * handed to the planner's listener before navigating to the planner, with parentScreen as
     * origin.
     */
    public void showSubscriptionDialog(PushIntervalScreen screen) {
        ConnectionRequest oldRequest = commuteTrip.getRequest();
        ListenerHolder pair = AppUtils.createPlanner(parentScreen, commuteTrip);
        pair.listener.onSelected(oldRequest);
        talnolorContext.getNavigator().navigateTo(pair.provider, parentScreen, 7);
    }

    /**
     * Selects a tab; ignored outside tab mode, where no selector exists.
     */
    public void setGroupFilter(String id) {
        if (groupSelector != null) {
            groupSelector.select(id);
        }
    }

    /**
     * Main entry for a new search. It stores the request, updates the shortcut and TRM context,
     * then starts either the grouped search or the single loader. In the single case a toast
     * announces the offline fallback when the online attempt failed with DEVICE_OFFLINE but the
     * offline one succeeded, and the loader is then restarted.
     */
    public void showSearchResult(ConnectionRequest request) {
        this.request = request;
        updateShortcutAction();
        updateTrmContext();

        boolean groupedSearch = groupingMode != MainConfig.ConnectionGroupMode.UNGROUPED;
        if (groupedSearch) {
            updateTitle();
            startGroupedSearch();
        } else {
            startSearch(request);

            // Show a hint if the offline fallback can be used
            if (getOfflineLoader() != null) {
                RequestError onlineError = getOfflineLoader().getError(false);
                if (onlineError.errorCode == RequestError.ErrorCode.DEVICE_OFFLINE
                        && getOfflineLoader().getError(true).isSuccess()) {
                    String text = getString(R.string.haf_offline_fallback_hint);
                    ViewUtilsKt.showToast(getContext(), text);
                }
            }
            updateTitle();
            if (connectionSearch != null) {
                connectionSearch.restart();
            }
        }
    }

    /**
     * Defers showSearchResult until the fragment is attached, so it can be called before the
     * screen is shown.
     */
    public void postSearchResult(ConnectionRequest request) {
        runWhenAttached(() -> showSearchResult(request));
    }

    /**
     * Starts one search per group. A new ConnectionGroupManager gets the request, configurations
     * and current sort mode, the shared callback is attached, and connectionSearch stays cleared
     * until a group is applied. The cache is emptied under its own lock and auto-send group
     * loaders restart. Each listener is then told about each group on the main thread, which
     * reaches SearchCallback.onGroupAdded. Example: three groups and one listener post three
     * notifications.
     */
    public final void startGroupedSearch() {
        LinearLayout list = connectionList;
        if (list != null) {
            list.announceForAccessibility(getContext().getString(R.string.haf_descr_conn_loading));
        }
        // The sort mode comes from the sort adapter only when tab sort buttons exist, otherwise
        // null is passed.
        groupedSearch = new ConnectionGroupManager(getContext(), request, groupConfigurations, sortAdapter != null ? sortAdapter.getSortMode() : null);

        searchCallback = new SearchCallback();
        groupedSearch.addListener(searchCallback);
        connectionSearch = null;

        ConnectionGroupManager manager = groupedSearch;
        ConnectionGroupManager.ResultCache cache = manager.cache;
        synchronized (cache) {
            cache.entries.clear();
        }
        for (String key : manager.autoSendIds) {
            manager.requestsById.get(key).restart();
        }
        for (ConnectionGroupConfiguration configuration : manager.configurations.getGroups()) {
            for (ConnectionGroupManager.ConnectionGroupListener listener : manager.listeners) {
                app.common.AppUtils.runOnMainThread(() -> ConnectionGroupManager.notifyGroupAdded(listener, configuration));
            }
        }
    }

    /**
     * Used when a request is updated. With the OFFLINE search method it falls back to
     * postSearchResult. Otherwise it stores the request and starts the loader; when that loader
     * supports offline search, an offline error becomes a toast and success restarts the search. A
     * loader without offline support returns right after startSearch.
     */
    public void showSearchResultOrOffline(ConnectionRequest request) {
        if (MainConfig.instance.getSearchMethod() == MainConfig.SearchMethod.OFFLINE) {
            postSearchResult(request);
            return;
        }
        this.request = request;
        updateShortcutAction();
        updateTrmContext();

        startSearch(request);
        if (getOfflineLoader() == null) {
            return;
        }
        RequestError error = getOfflineLoader().getError(true);
        if (error.hasError()) {
            CharSequence resId = AppUtils.getErrorText(getContext(), error);
            ViewUtilsKt.showToast(getContext(), resId);
        } else {
            updateTitle();
            connectionSearch.restart();
        }
    }

    /**
     * Called after a request is stored. For plain requests (no reconstruction, mode 0) it records
     * the search and its via locations in the history, but only when start and target are set and
     * there is no SOT context, and it runs showRalneVik for the target on the thread pool. It then
     * announces loading and sets the SOT alternatives heading or the overview title, directly on
     * the fragment and, posted to the main thread, on the activity.
     */
    public final void updateTitle() {
        boolean isRalneVik = request.reconstruction == null && request.mode == 0;
        if (isRalneVik) {
            if (request.start != null && request.target != null && request.sotContext == null) {
                SearchHistory.getInstance().addRequest(request);
                for (Location loc : request.getViaLocations().values()) {
                    SearchHistory.addLocation(loc);
                }
            }
            Location target = request.target;
            ThreadPool.executor.execute(() -> showRalneVik(target));
        }

        LinearLayout list = connectionList;
        if (list != null) {
            list.announceForAccessibility(getContext().getString(R.string.haf_descr_conn_loading));
        }
        boolean isSOT = request.sotEnabled && request.sotContext != null && request.reconstruction == null;
        if (isSOT) {
            setTitleText(getContext().getString(R.string.haf_sot_alternatives_head));
            app.common.AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    talnolorContext.getActivity().setTitle(getContext().getString(R.string.haf_sot_alternatives_head));
                }
            });
        } else {
            setTitleText(getContext().getString(R.string.haf_title_conn_overview));
            app.common.AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    talnolorContext.getActivity().setTitle(getContext().getString(R.string.haf_title_conn_overview));
                }
            });
        }
    }

    /**
     * Asks whether to set an interval alert anyway. OK dismisses and opens the interval settings,
     * and an IllegalStateException from that step is swallowed so the dialog simply closes. Cancel
     * only dismisses.
     */
    public final void showCommuterAlertDialog(String subscriptionSubtitle) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setTitle(R.string.haf_pushdialog_set_commuter_alert);
        builder.setMessage(subscriptionSubtitle);
        builder.setPositiveButton(de.talnolor.android.R.string.haf_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    showCommuterAlertSettings();
                } catch (IllegalStateException e) {
                    // ignored
                }
            }
        });
        builder.setNegativeButton(R.string.haf_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Builds an interval subscription from the first connection and its key, then opens the
     * interval editor; when the editor reports back, this screen is pushed again. Needs a
     * non-empty connections list.
     */
    public final void showCommuterAlertSettings() {
        Connection connection = connections.getConnection(0);
        PushSubscription setter = PushHelper.createIntervalSubscription(getContext(), connection, request, false, connections.getKey(connection));
        Navigator nav = getNavigator();
        PushIntervalScreen screen = new PushIntervalScreen(talnolorContext, setter, true, this, changed -> nav.push(this, this, null, 9));
        nav.navigateTo(screen, this, 7);
    }

    /**
     * Creates a push subscription for the tapped connection and sends it with PushUpdateTask. When
     * no subscription can be built, a missing-data error is shown and nothing is sent. The alarm
     * type is tracked as 1 for a new subscription without id and 2 otherwise. The local request is
     * the HTTP requester that the dialog's cancel stops; this.request is the search request.
     */
    public final void subscribeToConnection(ConnectionView view) {
        Context ctx = getContext();
        Cancellable request = new HttpRequester(ctx);

        ProgressDialog dlg = new ProgressDialog(getContext());
        dlg.setOnCancelListener(dialog -> request.cancel());
        PushSubscription search = PushHelper.createConnectionSubscription(getContext(), view.connection, this.request, false);
        if (search == null) {
            AppUtils.showMissingDataError(getContext(), false);
            return;
        }
        AppUtils.trackAlarmType(search.getId() == null ? 1 : 2, search.getType());
        new PushUpdateTask(getContext(), request).start4(search, new ConnectionSubscribeCallback(this, dlg, view));
    }

    /************************************ Screen functions ***********************************************************/

    @Override
    public void onHide() {
        // Needs onShow to have created the timer; stopping it ends the matrix clock updates.
        resumed = false;
        refreshTimer.cancel();
        refreshTimer = null;
    }

    /**
     * Reload connections
     */
    public void refreshConnections() {
        Webbug.trackEvent("tripplanner-request-triggered",
                new Webbug.KeyValue("type", "refresh"));

        if (groupingMode == MainConfig.ConnectionGroupMode.EXPANDABLE_GROUPS) {
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            ConnectionGroupManager manager = groupedSearch;
            if (manager != null) {
                ConnectionGroupManager.ResultCache cache = manager.cache;
                synchronized (cache) {
                    cache.entries.clear();
                }
                for (ConnectionLoader loader : manager.groupsById.values()) {
                    loader.refreshAll();
                }
            }
        } else {
            if (connectionSearch != null && connectionSearch.isEnabled()) {
                connectionSearch.refreshAll();
            } else {
                postSearchResult(request);
            }
        }
    }

    /**
     * Passed to ExpandViewAdapter in initScreen as its header callback. The message adapters
     * follow the group's list, the upper list is visible only with entries, and a new group-header
     * adapter is built on each call.
     */
    public final void updateGroupHeader(ConnectionList groupResult) {
        if (upperMessageAdapter != null) {
            upperMessageAdapter.setHolder(groupResult);
            upperMessageAdapter.notifyDataChanged();
            ViewUtilsKt.setVisible(upperMessageList, upperMessageAdapter.getCount() > 0);
        }
        if (lowerMessageAdapter != null) {
            lowerMessageAdapter.setHolder(groupResult);
            lowerMessageAdapter.notifyDataChanged();
        }

        MessageMapping mapping = MessageMapping.getInstance(requireContext());
        StationBoardFooterData<ConnectionList> adapter = new StationBoardFooterData<>(requireContext(), mapping.containers.get("ConnectionOverviewGroupHeader"), groupResult, false);
        if (groupHeaderMessages != null) {
            groupHeaderMessages.setAdapter(adapter);
        }
    }

    /**
     * On each show it tracks the screen, counts usage, refreshes the views, restores the loading
     * state when asked, and starts a timer that moves the matrix clock every ten seconds, the
     * first time right away. Last, the matrix visibility is aligned with the stored preference: it
     * is toggled when shown but stored as hidden, or hidden but stored as shown.
     */
    @Override
    public void onShow() {
        super.onShow();
        Webbug.trackScreen(requireActivity(), commuteTrip == null ? "tripplanner-overview" : "commuteralarm-trip-overview");

        UsageTracker.get(getContext()).count(2);

        if (connectionSearch != null) {
            connectionList.announceForAccessibility(getContext().getString(R.string.haf_descr_conn_loading));
        }
        if (rootView != null) {
            app.common.AppUtils.runOnMainThread(new ConnectionViewUpdater(this, true));
        }
        if (restoreLoadingState) {
            boolean isSearching = searching;
            ConnectionListener.ConnectionAction action = ConnectionListener.ConnectionAction.SEARCH;
            scheduleSearchScroll(this, isSearching, action);
            searchPaused = searchPaused;
            app.common.AppUtils.runOnMainThread(new GlobalProgressUpdater(this));
        }
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the timer's own thread, so the view update is posted to the
                // main thread.
                app.common.AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (matrixView != null) {
                            Calendar now = Calendar.getInstance();
                            matrixView.setCurrentTime(now);
                        }
                    }
                });
            }
        }, 0, 1000 * 10);
        if (
                (matrixView != null && matrixView.getVisibility() == View.VISIBLE && !isMatrixVisible()) ||
                        (matrixView != null && matrixView.getVisibility() != View.VISIBLE && isMatrixVisible())) {
            toggleMatrixVisibility();
        }
    }

    /**
     * Shows the hint about no connections on the search date. The search date is the sorting
     * info's request time, or now when that time is null; it stays null when the list is empty or
     * has no sorting info. SearchUtils.hasConnectionsOnDate decides, and the view change is posted
     * to the main thread. Tab mode reads the adapter's list, other modes the connections field,
     * and configuration can turn the whole check off.
     */
    public final void updateFirstButtonVisibility() {
        if (!AppConfig.instance.getBoolean("OVERVIEW_SHOW_HINT_NO_CON_FOUND_SEARCH_DATE", true)) {
            return;
        }

        if (connectionHintView == null) {
            return;
        }
        ConnectionList validConnections = null;
        if (groupingMode == MainConfig.ConnectionGroupMode.TABBED_GROUPS) {
            validConnections = listAdapter.connections;
        } else {
            validConnections = connections;
        }


        TalnolorDateTime searchDate = null;
        if (validConnections != null && validConnections.getCount() > 0 && validConnections.getSortingInfo() != null) {
            searchDate = validConnections.getSortingInfo().requestTime == null ? new TalnolorDateTime() : validConnections.getSortingInfo().requestTime;
        }

        ConnectionList finalValidConnections = validConnections;
        TalnolorDateTime finalSearchDate = searchDate;
        app.common.AppUtils.runOnMainThread(() -> {
            if (!SearchUtils.hasConnectionsOnDate(finalSearchDate, finalValidConnections)) {
                connectionHintView.setDateText(finalSearchDate);
                connectionHintView.setHintText(R.string.haf_no_connection_date_of_search);
                connectionHintView.setVisibility(RecyclerView.VISIBLE);
            } else {
                connectionHintView.setVisibility(RecyclerView.GONE);
            }
        });
    }


    @Override
    public MutableLiveData<Boolean> getIntervalButtonVisibility() {
        return hintVisible;
    }

    /**
     * Shows the matrix over the list or hides it. Showing hides the list from accessibility,
     * switches the menu icon, rebuilds the menu and refreshes the matrix. Hiding uses INVISIBLE,
     * not GONE, and restores accessibility. When the parent is a ConnectionOverviewFragment, its
     * app bar scrolling is enabled exactly while the matrix is visible.
     */
    public final void toggleMatrixVisibility() {
        if (matrixView == null) {
            return;
        }
        boolean scrollEnabled;
        if (matrixView.getVisibility() != View.VISIBLE) {
            matrixView.setVisibility(View.VISIBLE);
            scrollEnabled = true;

            if (swipeRefresh != null) {
                swipeRefresh.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
            updateMatrixButtons(true);
            talnolorContext.getActivity().invalidateOptionsMenu();
            matrixView.refresh();

        } else {
            matrixView.setVisibility(View.INVISIBLE);
            scrollEnabled = false;

            if (swipeRefresh != null) {
                swipeRefresh.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
            updateMatrixButtons(false);
            talnolorContext.getActivity().invalidateOptionsMenu();
        }

        BaseFragment parent = this.parent;
        if (parent instanceof ConnectionOverviewFragment) {
            ConnectionOverviewFragment overviewFragment = (ConnectionOverviewFragment) parent;
            overviewFragment.scrollEnabled = scrollEnabled;
            overviewFragment.applyAppBarScroll(overviewFragment.getView());
        }
    }

    /**
     * Sets the matrix menu icon and title to the action a tap will perform. Refresh is visible
     * only online, and then either while the matrix shows or when refresh by button is configured.
     * Example: online, with the matrix hidden and no button refresh configured, refresh is hidden.
     */
    public final void updateMatrixButtons(boolean matrixVisible) {
        if (matrixVisible && matrixAction != null) {
            matrixAction.setIconResId(de.talnolor.android.R.drawable.haf_action_matrix_off);
            matrixAction.setTitleResId(R.string.haf_descr_matrix_off);
        } else if (matrixAction != null) {
            matrixAction.setIconResId(de.talnolor.android.R.drawable.haf_action_matrix_on);
            matrixAction.setTitleResId(R.string.haf_descr_matrix_on);
        }

        boolean refreshVisible = isOnline() && (matrixVisible || AppConfig.instance.isHybridOrButtonRefresh());
        if (refreshAction != null) {
            refreshAction.setVisible(refreshVisible);
        }
    }

    /**
     * First and last buttons need no running search, a loaded list and the FIRST_AND_LAST_JOURNEY
     * switch. Each also needs its own context to be absent and the list to allow that search. When
     * showFirstLast is false, connections is never dereferenced.
     */
    public final void updateFirstLastButtons() {
        boolean showFirstLast = !searching && connections != null && AppConfig.instance.getBoolean("FIRST_AND_LAST_JOURNEY", false);
        ViewUtilsKt.setVisible(firstButton, showFirstLast && connections.getFirstContext() == null && connections.canSearchFirst());
        ViewUtilsKt.setVisible(lastButton, showFirstLast && connections.getLastContext() == null && connections.canSearchLast());
    }

    @Override
    public void onConnectionChanged(Connection connection) {
        this.selectedConnection = connection;
    }

    /**
     * Brings the commuter controls in line with the stored subscription. Commuter mode shows the
     * summary and option names, hides all scroll buttons and the interval button, and shows either
     * the pause/resume button row or the pause switch, depending on configuration. Without a
     * commute trip, the push controls are hidden and the interval button and hint follow
     * shouldShowIntervalButton. pausePushSwitch is used unchecked in both branches, so the layout
     * must contain it.
     */
    public final void updateIntervalView() {
        if (rootView == null) {
            return;
        }
        if (commuteTrip != null) { // reload the stored subscription
            commuteTrip = PushStorage.load(requireContext(), commuteTrip.getId());
        }

        // A subscription missing from storage leaves commuteTrip null and falls into the branch
        // for normal results.
        if (commuteTrip != null) {
            TextView summaryText = rootView.findViewById(R.id.text_intervall);
            summaryText.setVisibility(View.VISIBLE);

            String subtitle = AppUtils.getSubscriptionSummary(getContext(), commuteTrip);
            summaryText.setText(subtitle);

            String flagText = AppUtils.getCheckedOptionNames(getContext(), commuteTrip);
            if (!flagText.isEmpty()) {
                OptionDescriptionView optionDescriptionView = rootView.findViewById(R.id.flag_description);
                optionDescriptionView.setVisibility(View.VISIBLE);
                optionDescriptionView.setDescriptionText(flagText);
            }

            if (earlierButton != null) {
                earlierButton.setVisibility(View.GONE);
            }
            if (laterButton != null) {
                laterButton.setVisibility(View.GONE);
            }
            if (firstButton != null) {
                firstButton.setVisibility(View.GONE);
            }
            if (lastButton != null) {
                lastButton.setVisibility(View.GONE);
            }

            if (AppConfig.instance.isPushIntervalButtonsShown()) {
                pausePushSwitch.setVisibility(View.GONE);
                rootView.findViewById(R.id.list_push_ov_buttons).setVisibility(View.VISIBLE);
                // Only one of pause and resume is visible, chosen by whether the trip is paused
                // today.
                if (commuteTrip.isPausedToday()) {
                    rootView.findViewById(R.id.button_push_ov_pausetoday).setVisibility(View.GONE);
                    rootView.findViewById(R.id.button_push_ov_resumetoday).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.button_push_ov_pausetoday).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.button_push_ov_resumetoday).setVisibility(View.GONE);
                }
            } else {
                rootView.findViewById(R.id.list_push_ov_buttons).setVisibility(View.GONE);
                pausePushSwitch.setVisibility(View.VISIBLE);
                // setChecked fires PauseSwitchListener, which ignores values equal to the stored
                // state, so syncing here sends no request.
                pausePushSwitch.setChecked(commuteTrip.isPausedToday());
            }

            if (pushIntervalButton != null) {
                pushIntervalButton.setVisibility(View.GONE);
            }

            hintVisible.setValue(false);
        } else {
            pausePushSwitch.setVisibility(View.GONE);
            rootView.findViewById(R.id.list_push_ov_buttons).setVisibility(View.GONE);
            ViewUtilsKt.setVisible(pushIntervalButton, shouldShowIntervalButton());
            hintVisible.setValue(shouldShowIntervalButton());
        }
    }

    /**
     * Shows the selected tab's name, and hides the text when the selected id has no configuration.
     * Runs only when the text view exists and the feature switch is on, and then needs the tab
     * selector.
     */
    public final void updateSelectedGroupText() {
        if (selectedGroupText != null && showSelectedGroupName) {
            ConnectionGroupSelector currentAdapter = groupSelector;
            ConnectionGroupConfiguration currentConfig = ConnectionGroupSelector.findConfiguration(currentAdapter.state.selectedGroupId);
            String groupName = null;
            if (currentConfig != null) {
                groupName = AppUtils.getConnectionGroupName(currentAdapter.context, currentConfig);
            }
            selectedGroupText.setText(groupName);
            ViewUtilsKt.setVisible(selectedGroupText, groupName != null);
        }
    }

    /**
     * The updated request is shown once the fragment is attached, through the offline-aware path
     * of showSearchResultOrOffline.
     */
    @Override
    public void onUpdated(ConnectionRequestBase e) {
        ConnectionRequest request = (ConnectionRequest) e;
        runWhenAttached(() -> showSearchResultOrOffline(request));
    }

    /**
     * The shortcut entry is hidden for reconstructed requests; nothing changes before a request
     * exists.
     */
    public final void updateShortcutAction() {
        MenuAction action = shortcutAction;
        if (action != null) {
            ConnectionRequestBase current = request;
            if (current != null) {
                action.setVisible(current.reconstruction == null);
            }
        }
    }

    /**
     * True only with the matrix feature on and "1" stored by onMatrixAction; the key must stay
     * identical in both places.
     */
    public final boolean isMatrixVisible() {
        return matrixEnabled
                && "1".equals(prefs.getString("matrixVisbility"));
    }

    /**
     * Builds the view tree once and keeps it in rootView. Later calls return the same tree after
     * detaching it from any previous parent, because a view that still has a parent cannot be
     * added again. The first call inflates the mode-specific list layout and button stubs, looks
     * up the views, restores the matrix state and wires the listeners to the adapters made in
     * initScreen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainConfig.ConnectionGroupMode expandableMode = MainConfig.ConnectionGroupMode.EXPANDABLE_GROUPS;
        ViewGroup existingRoot = rootView;
        if (existingRoot == null) {
            rootView = (ViewGroup) inflater.inflate(de.talnolor.android.R.layout.haf_screen_connection_overview, container, false);
            SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
            swipeRefresh = refreshLayout;
            if (refreshLayout != null) {
                refreshLayout.setOnRefreshListener(new SwipeRefreshListener());
                ViewUtilsKt.setSwipeRefreshColors(swipeRefresh);
            }
            ViewStub contentStub = (ViewStub) rootView.findViewById(R.id.stub_item_content);
            if (contentStub != null) {
                if (groupingMode == expandableMode) {
                    contentStub.setLayoutResource(de.talnolor.android.R.layout.haf_view_connection_overview_grouped_list);
                } else {
                    contentStub.setLayoutResource(de.talnolor.android.R.layout.haf_view_connection_overview_list);
                }
                contentStub.inflate();
                groupHeaderMessages = (CustomListView) rootView.findViewById(R.id.connection_group_header_messages);
            }
            // With the default true, only the combined button layout goes below the list; false
            // puts the below variant under the list and also inflates the above layout.
            boolean buttonsOnlyBelow = AppConfig.instance.getBoolean("OVERVIEW_SCROLLBUTTONS_ONLY_BELOW_LIST", true);
            ViewStub belowStub = (ViewStub) rootView.findViewById(R.id.buttons_scrolling_below);
            if (belowStub != null) {
                belowStub.setLayoutResource(buttonsOnlyBelow ? de.talnolor.android.R.layout.haf_view_connection_scroll_buttons
                        : de.talnolor.android.R.layout.haf_view_connection_scroll_buttons_below);
                belowStub.inflate();
            }
            ViewStub aboveStub = (ViewStub) rootView.findViewById(R.id.buttons_scrolling_above);
            if (aboveStub != null && !buttonsOnlyBelow) {
                aboveStub.setLayoutResource(de.talnolor.android.R.layout.haf_view_connection_scroll_buttons_above);
                aboveStub.inflate();
            }
            earlierButton = (Button) rootView.findViewById(R.id.button_earlier);
            nowButton = (Button) rootView.findViewById(R.id.button_now);
            laterButton = (Button) rootView.findViewById(R.id.button_later);
            firstButton = (Button) rootView.findViewById(R.id.button_first);
            lastButton = (Button) rootView.findViewById(R.id.button_last);
            pushMessagesButton = (Button) rootView.findViewById(R.id.button_push_ov_messages);
            pausePushButton = (Button) rootView.findViewById(R.id.button_push_ov_pausetoday);
            resumePushButton = (Button) rootView.findViewById(R.id.button_push_ov_resumetoday);
            modifyPushButton = (Button) rootView.findViewById(R.id.button_push_ov_modify);
            pausePushSwitch = (Switch) rootView.findViewById(R.id.switch_push_pause_today);
            pushIntervalButton = (Button) rootView.findViewById(R.id.button_push_interval_setup);
            // Applies a hideIntervalButton request made before the view existed.
            if (intervalButtonHidden) {
                hideIntervalButton();
            }
            downloadP2wButton = rootView.findViewById(R.id.button_download_p2w);
            updateP2wButton = rootView.findViewById(R.id.button_update_p2w);
            searchOfflineButton = rootView.findViewById(R.id.button_search_offline);
            offlineText = (TextView) rootView.findViewById(R.id.text_offline);
            loadingProgress = (ProgressBar) rootView.findViewById(R.id.progress_planner_loading);
            noteText = (TextView) rootView.findViewById(R.id.text_note);
            sotLegendList = (ViewGroup) rootView.findViewById(R.id.sot_legend_list);
            optionsDescription = (OptionDescriptionView) rootView.findViewById(R.id.options_description);
            ViewStub penaltyStub = (ViewStub) rootView.findViewById(R.id.signet_penalty_editor);
            if (penaltyEditorEnabled && penaltyStub != null) {
                penaltyStub.setLayoutResource(de.talnolor.android.R.layout.haf_signet_penalty_editor);
                penaltyStub.inflate();
                // The editor is bound to listAdapter, so it acts on the adapter built in
                // initScreen.
                penaltyEditor = new PenaltyEditor(rootView, listAdapter);
            }
            if (matrixEnabled) {
                matrixView = (MatrixView) rootView.findViewById(R.id.matrix);
            }
            MatrixView matrix = matrixView;
            if (matrix != null) {
                // The matrix starts in loading state; updateMatrix clears it once results or
                // errors arrive.
                matrix.setLoading(true);
                // A stored visible state is restored without a toggle, repeating the accessibility
                // and parent app-bar steps of toggleMatrixVisibility.
                if (isMatrixVisible()) {
                    matrixView.setVisibility(View.VISIBLE);
                    ViewGroup refreshGroup = swipeRefresh;
                    if (refreshGroup != null) {
                        refreshGroup.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    }
                    BaseFragment parent = this.parent;
                    if (parent instanceof ConnectionOverviewFragment) {
                        ConnectionOverviewFragment overviewFragment = (ConnectionOverviewFragment) parent;
                        overviewFragment.scrollEnabled = true;
                        overviewFragment.applyAppBarScroll(overviewFragment.getView());
                    }
                }
                updateMatrixButtons(matrixView.getVisibility() == View.VISIBLE);
            }
            CustomListView list = connectionList = (CustomListView) rootView.findViewById(R.id.list_connection);
            if (groupingMode == expandableMode) {
                // Grouped list mode is set before the adapter is attached.
                list.groupedMode = true;
            }
            connectionList.setAdapter(listAdapter);
            connectionHintView = (ConnectionHintView) rootView.findViewById(R.id.connection_hint_view);
            CustomListView upperList = (CustomListView) rootView.findViewById(R.id.rt_upper_message_list);
            upperMessageList = upperList;
            if (upperList != null) {
                upperList.setAdapter(upperMessageAdapter);
                upperMessageList.setOnItemClickListener(new MessageClickListener(getContext()));
            }
            CustomListView lowerList = (CustomListView) rootView.findViewById(R.id.rt_lower_message_list);
            if (lowerList != null) {
                lowerList.setAdapter(lowerMessageAdapter);
                lowerList.setOnItemClickListener(new MessageClickListener(getContext()));
            }
            View listHeader = connectionListHeader = rootView.findViewById(R.id.layout_connection_list_header);
            // Set before creation to drop the header; it is read only here.
            if (hideListHeader) {
                listHeader.setVisibility(View.GONE);
            }
            overviewHeader = (ConnectionOverviewHeaderView) rootView.findViewById(R.id.connection_overview_summary_header);
            View hintLayout = sotHintLayout = rootView.findViewById(R.id.sot_hint_layout);
            SotHintController controller = new SotHintController(talnolorContext, hintLayout);
            hintController = controller;
            ConnectionList currentConnections = connections;
            // When the view is rebuilt after results arrived, the hint controller starts with
            // those results instead of waiting for the next search.
            if (currentConnections != null) {
                controller.connections = currentConnections;
                controller.request = currentConnections.getSortingInfo();
            }
            ConnectionSortOptionsLayout sortLayout = sortOptionsLayout = (ConnectionSortOptionsLayout) rootView.findViewById(R.id.connection_sort_options_layout);
            ConnectionSortOptionsLayout.SortAdapter currentSortAdapter = sortAdapter;
            if (currentSortAdapter != null) {
                sortLayout.setAdapter(currentSortAdapter);
            }
            // Called even without a sort adapter; groupConfiguration is null until a group is
            // applied.
            sortOptionsLayout.setConfiguration(groupConfiguration);
            View topDivider = rootView.findViewById(R.id.divider_top_group_toggle);
            RecyclerView toggleLayout = (RecyclerView) rootView.findViewById(R.id.connection_group_toggle_layout);
            RecyclerView groupListLayout = (RecyclerView) rootView.findViewById(R.id.connection_group_list_layout);
            Space space = (Space) rootView.findViewById(de.talnolor.android.R.id.cluster_space);
            // The group toggle is set up only when a toggle layout exists and either a group list
            // layout exists or the selector has no list adapter. Tabs appear only in tab mode,
            // outside commuter mode, and with more than one group; otherwise the toggle, divider
            // and list are hidden.
            if (toggleLayout != null && (groupListLayout != null || groupSelector.getListAdapter() == null)) {
                if (groupingMode == MainConfig.ConnectionGroupMode.TABBED_GROUPS && commuteTrip == null && groupConfigurations.getGroups().size() > 1) {
                    if (groupListLayout != null) {
                        groupListLayout.addItemDecoration(new DividerDecoration(getContext(), de.talnolor.common.R.drawable.haf_divider));
                    }
                    selectedGroupText = (TextView) rootView.findViewById(R.id.text_selected_connection_group);
                    updateSelectedGroupText();
                    ViewUtilsKt.setVisible(space, true);
                    toggleLayout.setAdapter(groupSelector.getTabAdapter());
                    int columnCount = groupSelector.columnCount;
                    toggleLayout.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
                    boolean iconOverText = getContext().getResources()
                            .getBoolean(de.talnolor.android.R.bool.haf_connection_group_icon_over_text);
                    boolean forceDividers = getContext().getResources()
                            .getBoolean(de.talnolor.android.R.bool.haf_connection_group_force_dividers);
                    int dimensionPixelSize = getContext().getResources()
                            .getDimensionPixelSize(de.talnolor.common.R.dimen.haf_divider_normal);
                    // The first spacing becomes 0 when icons sit over text and dividers are not
                    // forced, while the second stays at the divider size; in every other case both
                    // use the divider size.
                    int horizontalDivider = iconOverText && !forceDividers ? 0 : dimensionPixelSize;
                    toggleLayout.addItemDecoration(new GridDividerDecoration(columnCount, horizontalDivider, dimensionPixelSize, app.common.AppUtils.isRtl(getContext())));
                    ConnectionGroupSelector selector = groupSelector;
                    // One listener serves both the tab grid and the optional group list.
                    ClusterPressListener tabClickListener = new ClusterPressListener(this);
                    selector.getTabAdapter().clickListener = tabClickListener;
                    if (selector.getListAdapter() != null) {
                        selector.getListAdapter().clickListener = tabClickListener;
                    }
                    // With a list adapter, taps on the overlay view go to
                    // GroupOverlayClickListener, and the tab adapter's expand action goes to
                    // GroupListToggleListener, which gets the overlay and list.
                    if (groupSelector.getListAdapter() != null) {
                        View overlay = rootView.findViewById(R.id.opts_blackbg);
                        overlay.setOnClickListener(new GroupOverlayClickListener(this));
                        groupListLayout.setAdapter(groupSelector.getListAdapter());
                        ConnectionGroupSelector currentSelector = groupSelector;
                        GroupListToggleListener toggleListener = new GroupListToggleListener(this, overlay, groupListLayout);
                        currentSelector.getTabAdapter().expandListener = toggleListener;
                    }
                } else {
                    toggleLayout.setVisibility(View.GONE);
                    ViewUtilsKt.setVisible(topDivider, false);
                    ViewUtilsKt.setVisible(groupListLayout, false);
                }
            }
            connectionList.setOnItemClickListener(new ResultItemClickListener());
            // The same earlier and later listeners are reused for the matrix arrows, so both paths
            // page through connectionSearch the same way.
            ScrollButtonListener earlierListener = new ScrollButtonListener(false);
            ScrollButtonListener laterListener = new ScrollButtonListener(true);
            NowButtonListener nowListener = new NowButtonListener(this);
            if (earlierButton != null) {
                earlierButton.setOnClickListener(earlierListener);
            }
            if (laterButton != null) {
                laterButton.setOnClickListener(laterListener);
            }
            if (nowButton != null) {
                nowButton.setOnClickListener(nowListener);
            }
            if (firstButton != null) {
                firstButton.setOnClickListener(new FirstButtonClickListener(this));
            }
            if (lastButton != null) {
                lastButton.setOnClickListener(new SecondButtonClickListener(this));
            }
            // Download and update buttons share one listener.
            OfflineDownloadClickListener downloadListener = new OfflineDownloadClickListener(this);
            PushButtonListener pushButtonListener = new PushButtonListener();
            if (pushMessagesButton != null) {
                pushMessagesButton.setOnClickListener(pushButtonListener);
            }
            if (pausePushButton != null) {
                pausePushButton.setOnClickListener(pushButtonListener);
            }
            if (resumePushButton != null) {
                resumePushButton.setOnClickListener(pushButtonListener);
            }
            if (modifyPushButton != null) {
                modifyPushButton.setOnClickListener(pushButtonListener);
            }
            // The subscribe button of each row goes to ConnectionClickListener; the tariff button
            // is wired only when configured.
            listAdapter.subscribeClickListener = new ConnectionClickListener();
            if (AppConfig.instance.getBoolean("OVERVIEW_SHOW_TARIFF_BUTTON", false)) {
                listAdapter.tariffClickListener = new TariffClickListener(this);
            }
            if (pausePushSwitch != null) {
                pausePushSwitch.setOnCheckedChangeListener(new PauseSwitchListener());
            }
            if (pushIntervalButton != null) {
                pushIntervalButton.setOnClickListener(new IntervalButtonListener(this));
            }
            if (downloadP2wButton != null) {
                downloadP2wButton.setOnClickListener(downloadListener);
            }
            if (updateP2wButton != null) {
                updateP2wButton.setOnClickListener(downloadListener);
            }
            if (searchOfflineButton != null) {
                searchOfflineButton.setOnClickListener(new ToggleClickListener(this));
            }
            if (matrixView != null) {
                matrixView.setOnColumnTapListener(new MatrixCallbackAdapter(this));
                matrixView.setOnEarlierTapListener(new MatrixClickBinding(this, earlierListener));
                matrixView.setOnLaterTapListener(new MatrixActionBinding(this, laterListener));
            }
            if (sortAdapter != null) {
                sortAdapter.listener = new SortOptionsListener(this);
            }
        } else if (existingRoot.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public MutableLiveData<Boolean> getOverlayVisibility() {
        return overlayVisible;
    }

    /**
     * Decides how to offer an interval alert for the whole list. With connection subscription
     * enabled, each connection's subscription state ordinal counts: 0 marks not all, 1 marks not
     * all but some, 2 marks some. Otherwise a connection counts when it has an ExtendedSection
     * leg. All subscribable opens the settings, some opens the dialog with the partial hint, and
     * none opens it with the none hint. An empty or missing list does nothing. Example: ordinals 2
     * then 0 give some but not all, so the partial hint.
     */
    @Override
    public void onIntervalButtonPressed() {
        ConnectionList list = connections;
        if (list != null && list.getCount() != 0) {
            boolean anySubscribable = false;
            boolean allSubscribable = true;
            if (AppConfig.instance.isConsectionSubscriptionEnabled()) {
                for (int i = 0; i < connections.getCount(); i++) {
                    int ordinal = connections.getConnection(i).getSubscriptionState().ordinal();
                    if (ordinal == 0) {
                        allSubscribable = false;
                    } else if (ordinal == 1) {
                        allSubscribable = false;
                        anySubscribable = true;
                    } else if (ordinal == 2) {
                        anySubscribable = true;
                    }
                    // The scan stops once the outcome is settled: some found and not all.
                    if (anySubscribable && !allSubscribable) {
                        break;
                    }
                }
            } else {
                for (int i = 0; i < connections.getCount(); i++) {
                    Connection connection = connections.getConnection(i);
                    boolean hasJourney = false;
                    for (int j = 0; j < connection.getSectionCount(); j++) {
                        if (connection.getSection(j) instanceof ExtendedSection) {
                            anySubscribable = true;
                            hasJourney = true;
                            break;
                        }
                    }
                    allSubscribable &= hasJourney;
                    if (anySubscribable && !allSubscribable) {
                        break;
                    }
                }
            }
            if (allSubscribable) {
                showCommuterAlertSettings();
            } else if (anySubscribable) {
                showCommuterAlertDialog(getString(R.string.haf_interval_subscription_sub));
            } else {
                showCommuterAlertDialog(getString(R.string.haf_interval_subscription_none));
            }
        }
    }

    /**
     * Removes this screen's marker layer from the map screen when one exists.
     */
    @Override
    public void onMapScreenAttached(BasicMapScreen screen) {
        MarkerLayer mapData = markerLayer;
        if (mapData != null) {
            screen.removeMapData(mapData);
        }
    }

    @Override
    public void onSelected(ConnectionRequestBase request) {
        postSearchResult((ConnectionRequest) request);
    }

    /**
     * Puts the selected connection on the map. Outside expandable mode it declines while searching
     * or without results. With maps enabled, the previous layer is replaced by one for the
     * selected connection, and the map then zooms to the layer. Returns whether a layer exists,
     * which can be the earlier one when nothing is selected.
     */
    @Override
    public boolean handleMapScreen(BasicMapScreen screen) {
        if (groupingMode != MainConfig.ConnectionGroupMode.EXPANDABLE_GROUPS && (searching || connections == null)) {
            return false;
        }
        Connection connection = selectedConnection;
        if (connection != null && app.common.AppUtils.mapEnabled) {
            selectedConnection = connection;
            if (markerLayer != null) {
                screen.removeMapData(markerLayer);
            }
            markerLayer = screen.createMapDataForItem(connection, null);
        }
        if (markerLayer != null) {
            screen.zoomToMapDataWithItem(markerLayer, true, null);
        }
        return markerLayer != null;
    }

    /**
     * The list shows alternatives to one connection of another list; an interval alert for its
     * request is not offered there.
     */
    public void enableAlternativesMode() {
        hideIntervalButton();
    }

    /**
     * Records the request in intervalButtonHidden so onCreateView can apply it again, then hides
     * the button. It uses INVISIBLE, keeping the button's space, when configuration would
     * otherwise show it, and GONE otherwise. Dropping the reference makes the null-checked code in
     * this class leave the button alone afterwards.
     */
    @Override
    public void hideIntervalButton() {
        intervalButtonHidden = true;
        if (pushIntervalButton != null) {
            AppConfig config = AppConfig.instance;
            pushIntervalButton.setVisibility(config.isPushEnabled() && config.getBoolean("PUSH_SHOW_INTERVAL_BUTTON_IN_OVERVIEW", false) ? View.INVISIBLE : View.GONE);
        }
        pushIntervalButton = null;
    }

    /**
     * Download listener for offline data. Whether the download ends, fails (after the base error
     * handling) or is cancelled, both offline buttons are re-enabled on the main thread and their
     * visibility is recomputed. Both buttons are used without null checks.
     */
    public class RefreshButtonsCallback extends OfflineDownloadListener {
        public RefreshButtonsCallback() {
            super(ConnectionResultsFragment.this.getContext());
        }

        @Override
        public void onCancel() {
            enableOfflineButtons();
        }

        @Override
        public void onError(RequestError error) {
            super.onError(error);
            enableOfflineButtons();
        }

        @Override
        public void onRequestDone() {
            enableOfflineButtons();
        }

        public final void enableOfflineButtons() {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    updateP2wButton.setEnabled(true);
                    downloadP2wButton.setEnabled(true);
                    updateOfflineButtons(ConnectionResultsFragment.this);
                }
            };
            app.common.AppUtils.runOnMainThread(task);
        }
    }

    /**
     * Earlier/later paging. Without a loader or list, a dialog reports that no more scrolling is
     * possible. Otherwise the loading state is scheduled with SCROLL_DOWN or SCROLL_UP before the
     * page is requested, so searching is already set when the load starts.
     */
    public class ScrollButtonListener implements View.OnClickListener {
        public boolean later;

        /**
         * @param later true if "next" (later)
         */
        public ScrollButtonListener(boolean later) {
            this.later = later;
        }

        @Override
        public void onClick(View view) {
            Webbug.trackEvent(later ? "tripplanner-overview-later-pressed" : "tripplanner-overview-earlier-pressed");
            if (connectionSearch == null || connections == null) {
                androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                alert.setMessage(R.string.haf_error_scroll_amount_reached);
                alert.setCancelable(true);
                alert.setPositiveButton(de.talnolor.android.R.string.haf_ok, null);
                alert.create().show();
                return;
            }

            scheduleSearchScroll(ConnectionResultsFragment.this, true, later ? ConnectionListener.ConnectionAction.SCROLL_DOWN : ConnectionListener.ConnectionAction.SCROLL_UP);
            if (later) {
                connectionSearch.loadLater();
            } else {
                connectionSearch.loadEarlier();
            }
        }
    }

    public class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            refreshConnections();
        }
    }

    /**
     * Handles the alert button on a connection row, after the notification check. A connection
     * with no stored id for its checksum is checked for a leg that can be subscribed, and with
     * none an info dialog appears. With connection subscription on, cancelled legs lead to a
     * confirmation that lists the remaining leg names, unless the check mode is NEGATIVE;
     * otherwise it subscribes at once. An already subscribed connection sends updatePush for its
     * stored id with ConnectionDeleteCallback.
     */
    public class ConnectionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View clicked) {
            PushHelper.runWithNotificationCheck(getContext(), new Runnable() {
                @Override
                public void run() {
                    ConnectionView view = (ConnectionView) clicked;
                    String partialNames = null;
                    Connection connection = view.connection;
                    if (PushStorage.findIdByChecksum(getContext(), connection) == null) {
                        Connection candidate = view.connection;
                        boolean subscribable = false;
                        for (int i = 0; i < candidate.getSectionCount(); i++) {
                            Leg section = candidate.getSection(i);
                            // A leg qualifies when it is an ExtendedSection and, with connection
                            // subscription on, not cancelled; with it off, any ExtendedSection
                            // qualifies.
                            if (section instanceof ExtendedSection && (!AppConfig.instance.isConsectionSubscriptionEnabled() || !section.isCancelled())) {
                                subscribable = true;
                                break;
                            }
                        }
                        if (!subscribable) {
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                            builder.setTitle(R.string.haf_pushdialog_set_connection_alert);
                            builder.setMessage(R.string.haf_connection_subscription_disabled);
                            builder.setPositiveButton(de.talnolor.android.R.string.haf_ok, new OverviewDismissListener(ConnectionResultsFragment.this));
                            builder.show();
                            return;
                        }
                        Connection sections = view.connection;
                        if (AppConfig.instance.isConsectionSubscriptionEnabled()) {
                            StringBuilder names = new StringBuilder();
                            boolean hasUnsubscribable = false;
                            for (int i = 0; i < sections.getSectionCount(); i++) {
                                Leg section = sections.getSection(i);
                                if (section instanceof ExtendedSection) {
                                    if (section.isCancelled()) {
                                        if (!TextUtils.isEmpty(((ExtendedSection) section).getSummary())) {
                                            getContext().getString(R.string.haf_title_stationlist_direction);
                                        }
                                        hasUnsubscribable = true;
                                    } else {
                                        names.append(section.getName());
                                        names.append(", ");
                                    }
                                }
                            }
                            // The trailing separator is cut off, so names A and B collected as "A,
                            // B, " become "A, B".
                            if (hasUnsubscribable && !AppConfig.instance.getPushCheckMode().equals(AppConfig.PushCheckMode.NEGATIVE) && names.length() > 0) {
                                partialNames = names.substring(0, names.length() - 2);
                            }
                        }
                        if (partialNames != null) {
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                            builder.setTitle(R.string.haf_pushdialog_set_connection_alert);
                            String message = AppUtils.getSubscriptionSubtitle(getContext(), partialNames);
                            builder.setMessage(message);
                            builder.setPositiveButton(de.talnolor.android.R.string.haf_ok, new DismissAndOpenListener(ConnectionResultsFragment.this, view));
                            builder.setNegativeButton(R.string.haf_cancel, new OverviewDismissListener(ConnectionResultsFragment.this));
                            builder.show();
                            return;
                        }
                        subscribeToConnection(view);
                        return;
                    }
                    AppUtils.trackAlarmType(4, 2);
                    String subscriptionId = PushStorage.findIdByChecksum(getContext(), view.connection);
                    if (subscriptionId != null) {
                        Context context = getContext();
                        HttpRequester networkRequest = new HttpRequester(context);
                        ProgressDialog dialog = new ProgressDialog(getContext());
                        dialog.setOnCancelListener(new CancelListener(ConnectionResultsFragment.this, networkRequest));
                        PushHelper.createPushService(getContext(), networkRequest).updatePush(subscriptionId, new ConnectionDeleteCallback(ConnectionResultsFragment.this, dialog, view));
                    }
                }
            });
        }
    }

    /**
     * Reacts only when the switch differs from the stored pause state, so the setChecked in
     * updateIntervalView starts no request; a real change pauses or resumes to match.
     */
    public class PauseSwitchListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (b != commuteTrip.isPausedToday()) {
                runPushAction(ConnectionResultsFragment.this, !commuteTrip.isPausedToday());
            }
        }
    }

    /**
     * One listener for the four commuter buttons, told apart by view identity. Messages opens the
     * message list, pause and resume call runPushAction, and modify opens the interval editor,
     * whose result goes to showSubscriptionDialog.
     */
    public class PushButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view == pushMessagesButton) {
                PushMessageListScreen screen = new PushMessageListScreen(talnolorContext, ConnectionResultsFragment.this, commuteTrip.getId());
                getNavigator().push(screen, ConnectionResultsFragment.this, "push", 7);
            } else if (view == pausePushButton) {
                runPushAction(ConnectionResultsFragment.this, true);
            } else if (view == resumePushButton) {
                runPushAction(ConnectionResultsFragment.this, false);
            } else if (view == modifyPushButton) {
                PushIntervalScreen screen = new PushIntervalScreen(talnolorContext, commuteTrip, false, ConnectionResultsFragment.this, edited -> showSubscriptionDialog(edited));
                talnolorContext.getNavigator().navigateTo(screen, ConnectionResultsFragment.this, 7);
            }
        }
    }

    /**
     * Opens details for the tapped row. The adapter is cast to ConnectionOverviewAdapter, so this
     * listener fits only the non-expandable list. The tracked type is the selected group id when a
     * tab is selected. Rows of type FIRST or LAST are flagged to the details screen, which reports
     * later changes back through onConnectionChanged.
     */
    public class ResultItemClickListener implements CustomListView.OnItemClickListener {
        @Override
        public void onItemClick(ViewGroup parent, View child, int position) {
            ConnectionGroupSelector selector = groupSelector;
            String groupId;
            Webbug.KeyValue trackingParam;
            if (selector != null && (groupId = selector.state.selectedGroupId) != null) {
                trackingParam = new Webbug.KeyValue("type", groupId);
            } else {
                trackingParam = null;
            }
            Webbug.trackEvent("tripplanner-overview-result-pressed", trackingParam);
            ConnectionOverviewAdapter adapter = (ConnectionOverviewAdapter) listAdapter;
            Connection connection = adapter.getConnection(position);
            ConnectionList list = adapter.connections;
            boolean firstOrLast = adapter.getRowType(position) == ConnectionOverviewAdapter.RowType.FIRST
                    || adapter.getRowType(position) == ConnectionOverviewAdapter.RowType.LAST;
            selectedConnection = connection;
            ConnectionDetailsFragment details = new ConnectionDetailsFragment(talnolorContext, ConnectionResultsFragment.this, connection, list, connectionSearch, firstOrLast);
            details.changeListener = ConnectionResultsFragment.this;
            talnolorContext.getNavigator().navigateTo(details, ConnectionResultsFragment.this, 7);
        }
    }

    /**
     * Receives events from the single loader and from the group manager. Results are posted to the
     * main thread through ConnectionsLoadedRunnable, loading state goes through
     * scheduleSearchScroll, and grouped mode adds its groups in onGroupAdded.
     */
    public class SearchCallback implements ConnectionSearchListener, ConnectionGroupManager.ConnectionGroupListener {
        /**
         * Both fields refer to the enclosing fragment.
         */
        public final ConnectionResultsFragment owner = ConnectionResultsFragment.this;
        public final ConnectionResultsFragment fragment = ConnectionResultsFragment.this;

        @Override
        public void onCancel() {
            showError(ConnectionResultsFragment.this.getContext().getString(R.string.haf_search_cancelled));
        }

        /**
         * Ends the loading state and refreshes the headers, then reports the error. With no
         * results, the list, matrix and scroll buttons switch to the error state on the main
         * thread. With results already shown they stay, and the message appears as a toast only
         * while the fragment is visible.
         */
        public final void showError(CharSequence errorMessage) {
            scheduleSearchScroll(ConnectionResultsFragment.this, false, ConnectionListener.ConnectionAction.SEARCH);
            setGroupHeaderAdapter(ConnectionResultsFragment.this, connections);
            if (connections == null || connections.getCount() <= 0) {
                app.common.AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listAdapter.setMessage(errorMessage);
                        if (matrixView != null) {
                            matrixView.setMatrixConnections(new ArrayList<MatrixColumn>());
                            matrixView.showError(true);
                            matrixView.setErrorText(errorMessage);
                        }
                        if (earlierButton != null) {
                            earlierButton.setVisibility(View.GONE);
                        }
                        if (nowButton != null) {
                            nowButton.setVisibility(View.GONE);
                        }
                        if (laterButton != null) {
                            laterButton.setVisibility(View.GONE);
                        }
                        if (rootView != null) {
                            app.common.AppUtils.runOnMainThread(new ConnectionViewUpdater(ConnectionResultsFragment.this, true));
                        }
                    }
                });
            } else {
                if (isVisible()) {
                    ViewUtilsKt.showToastOnUiThread(getContext(), errorMessage, 0);
                }
            }
        }

        @Override
        public void onError(RequestError error) {
            // After the message, showErrorDialog is called with DENIED and no further data, as in
            // onNoResult.
            showError(AppUtils.getErrorText(getContext(), error));
            AppUtils.showErrorDialog(getContext(), VersionInfo.VersionState.DENIED, null);
        }

        @Override
        public void onResult(Connection context, ConnectionList groupResult) {
            // A null list is ignored; a list is applied on the main thread.
            if (groupResult != null) {
                app.common.AppUtils.runOnMainThread(new ConnectionsLoadedRunnable(this, groupResult));
            }
        }

        @Override
        public void onImage(byte[] image) {

        }

        @Override
        public void onNoResult(ConnectionListener.ConnectionAction action) {
            // The matrix is rebuilt only when no connections are loaded, so it shows its empty
            // state; with existing results it is left as it was.
            app.common.AppUtils.runOnMainThread(() -> listAdapter.setMessage(getContext().getText(R.string.haf_no_connection)));
            scheduleSearchScroll(ConnectionResultsFragment.this, false, action);
            if (connections == null || connections.getCount() == 0) {
                app.common.AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        updateMatrix(ConnectionResultsFragment.this);
                    }
                });
            }
            AppUtils.showErrorDialog(getContext(), VersionInfo.VersionState.DENIED, null);
        }

        @Override
        public void onContinue() {
            // Both pause events update the global progress on the main thread after the flag
            // changes.
            searchPaused = false;
            app.common.AppUtils.runOnMainThread(new GlobalProgressUpdater(ConnectionResultsFragment.this));
        }

        @Override
        public void onStart(ConnectionListener.ConnectionAction action) {
            // A new search clears the list message and refreshes the headers with the current
            // list, which may still be null.
            scheduleSearchScroll(ConnectionResultsFragment.this, true, action);
            listAdapter.setMessage("");
            setGroupHeaderAdapter(ConnectionResultsFragment.this, connections);
        }

        @Override
        public void onComplete(ConnectionListener.ConnectionAction action, ConnectionList groupResult) {
            // Dispatch is by ordinal, so reordering ConnectionListener.ConnectionAction changes which
            // branch runs. Ordinals 0 and 1 are new results, 3 and 4 are scrolled pages, 5 and 6
            // are first/last journey results. Ordinal 2 and any other value do nothing here.
            switch (action.ordinal()) {
                case 0:
                case 1:
                    if (groupResult != null) {
                        app.common.AppUtils.runOnMainThread(new ConnectionsLoadedRunnable(this, groupResult));
                    }
                    break;
                case 3:
                case 4:
                    // Counts page loads; unlike new results, a null list is passed on here too.
                    scrollOffset++;
                    app.common.AppUtils.runOnMainThread(new ConnectionsLoadedRunnable(this, groupResult));
                    break;
                case 5:
                case 6:
                    // First/last results need the plain list adapter; any other adapter raises
                    // IllegalStateException.
                    if (!(listAdapter instanceof ConnectionOverviewAdapter)) {
                        throw new IllegalStateException("Suche nach erster/letzter Fahrt darf nur im normalen Anfragemodus stattfinden!");
                    }
                    // Unlike the other branches, this one updates fields and views directly on the
                    // calling thread.
                    connections = groupResult;
                    listAdapter.connections = groupResult;
                    listAdapter.setMessage(null);
                    listAdapter.notifyDataChanged();
                    setGroupHeaderAdapter(ConnectionResultsFragment.this, groupResult);

                    LinearLayout list = connectionList;
                    if (list != null) {
                        list.announceForAccessibility(getContext().getString(R.string.haf_descr_conn_loaded));
                    }
                    updateFirstButtonVisibility();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPause() {
            searchPaused = true;
            app.common.AppUtils.runOnMainThread(new GlobalProgressUpdater(ConnectionResultsFragment.this));
        }

        @Override
        public void onRequestDone() {

        }

        /**
         * Adds one group to the UI. Expandable mode inflates a header view and gives it an item
         * adapter fed by a listener on the group's loader. It titles the header with the group
         * name, registers a ConnectionGroupController once, and expands the header when the group
         * is set to auto-show. Tab mode adds the group to the tab and list adapters under the
         * selector's lock and applies it when it is the selected group. If the selected id is not
         * among the configurations, each added group is applied in turn and the last one wins:
         * with selected id X unknown, groups A then B end on B.
         */
        @Override
        public void onGroupAdded(ConnectionGroupConfiguration configuration) {
            ConnectionGroupManager groupedSearch = ConnectionResultsFragment.this.groupedSearch;
            String id = configuration.getId();
            ConnectionLoader loader = groupedSearch.groupsById.get(id);

            if (groupingMode == MainConfig.ConnectionGroupMode.EXPANDABLE_GROUPS) {
                ExpandViewAdapter listAdapter = (ExpandViewAdapter) ConnectionResultsFragment.this.listAdapter;
                ExpandView header = (ExpandView) LayoutInflater.from(listAdapter.mapView.getContext()).inflate(de.talnolor.android.R.layout.haf_view_expandable_grouped_connection, null);
                ExpandItemAdapter adapter = new ExpandItemAdapter(listAdapter.mapView.getContext());
                loader.addListener(new ConnectionOverviewListener(listAdapter, adapter));

                header.expandAdapter = adapter;
                header.refreshViews();
                adapter.connectionView.setRightCommandButtonDescription(listAdapter.context.getString(R.string.haf_descr_details_hide));
                adapter.connectionView.setRightCommandButtonListener(new ExpandCommandListener(header, null, listAdapter.mapView));
                adapter.connectionView.setTitleText(AppUtils.getConnectionGroupName(listAdapter.context, configuration));

                ConnectionGroupController groupController = new ConnectionGroupController(header, listAdapter.mapView, loader, adapter, configuration);
                if (!header.listeners.contains(groupController)) {
                    header.listeners.add(groupController);
                }
                listAdapter.expandViews.add(header);
                listAdapter.notifyDataChanged();

                if (configuration.isAutoShow()) {
                    header.setExpanded(true);
                }
            } else {
                ConnectionGroupSelector groupHandling = groupSelector;
                synchronized (groupHandling) {
                    groupHandling.getTabAdapter().addGroup(configuration, loader);
                    if (groupHandling.getListAdapter() != null) {
                        groupHandling.getListAdapter().addGroup(configuration, loader);
                    }
                }
                if (groupConfigurations.containsGroup(groupSelector.state.selectedGroupId)) {
                    if (configuration.getId().equals(groupSelector.state.selectedGroupId)) {
                        applyGroupConfiguration(ConnectionResultsFragment.this, configuration);
                    }
                } else {
                    applyGroupConfiguration(ConnectionResultsFragment.this, configuration);
                }
            }
            setGroupHeaderAdapter(ConnectionResultsFragment.this, connections);
        }
    }

}
