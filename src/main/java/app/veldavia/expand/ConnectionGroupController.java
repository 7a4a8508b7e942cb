/*
 * Drives one expandable group of connection results. It wires a connection loader to an item
 * adapter, turns loader callbacks into result views, and shows or hides the paging buttons.
 * Expanding the group calls refreshAll on the loader and collapsing calls cancelAll. The nested
 * search listener rebuilds the views from the shared result adapter and passes UI work to
 * runnables on the main thread. The scroll buttons built in the constructor reach back to this
 * controller through ScrollCallbacks, so they page the loader stored here.
 */
package app.veldavia.expand;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.core.AppComponents;
import app.core.AppConfig;
import app.push.subscription.Connection;
import app.push.subscription.ConnectionList;
import app.push.subscription.TalnolorDateTime;
import app.events.request.RequestError;
import app.client.data.request.connection.ConnectionLoadCallback;
import app.connection.ConnectionListener;
import app.connection.ConnectionLoader;
import app.client.ui.adapter.ConnectionListAdapter;
import app.connection.overview.ConnectionOverviewFragment;
import app.common.AppUtils;
import app.search.SearchUtils;

import de.talnolor.common.R;
import de.talnolor.data.request.connection.groups.ConnectionGroupConfiguration;
import de.talnolor.ui.view.ConnectionHintView;
import de.talnolor.ui.view.ExpandView;

import java.util.ArrayList;
import java.util.List;

public class ConnectionGroupController implements ExpandView.OnExpandChangeListener {

    public ExpandView expandView;

    public ConnectionLoader provider;
    public ExpandItemAdapter itemAdapter;
    public ConnectionListAdapter resultAdapter;
    public AppComponents activity;
    public ConnectionGroupConfiguration config;

    public ConnectionGroupController(ExpandView expandView, AppComponents activity, ConnectionLoader provider, ExpandItemAdapter itemAdapter, ConnectionGroupConfiguration configuration) {
        config = configuration;

        this.itemAdapter = itemAdapter;
        this.activity = activity;
        this.expandView = expandView;

        // The result adapter starts with a null list; onError checks that null to choose between
        // showing the error as the content and showing a toast.
        resultAdapter = new ConnectionListAdapter(activity.getContext(), null, false);

        this.provider = provider;
        this.provider.addListener(new ConnectionSearchListener());

        // Buttons are built only for scrollable groups; otherwise the button rows stay null,
        // getExpandViews skips them, and updateScrollButtons posts nothing.
        if (config.isScrollable()) {
            LayoutInflater mInflater;
            mInflater = LayoutInflater.from(itemAdapter.context);
            ScrollCallbacks callbacks = new ScrollCallbacks();

            // With this flag on, which is its default, all four buttons sit in one row below the
            // list. With it off, earlier and first go into a row above the list and later and last
            // into a row below. Both branches share one ScrollCallbacks instance.
            if (AppConfig.instance.getBoolean("OVERVIEW_SCROLLBUTTONS_ONLY_BELOW_LIST", true)) {
                itemAdapter.belowButtons = mInflater.inflate(de.talnolor.android.R.layout.haf_view_connection_scroll_buttons, null);
                ((Button) itemAdapter.belowButtons.findViewById(de.talnolor.common.R.id.button_later)).setOnClickListener(new LaterClickListener(itemAdapter, callbacks));
                itemAdapter.lastButton = itemAdapter.belowButtons.findViewById(R.id.button_last);
                itemAdapter.lastButton.setOnClickListener(new LastClickListener(itemAdapter, callbacks));
                ((Button) itemAdapter.belowButtons.findViewById(de.talnolor.common.R.id.button_earlier)).setOnClickListener(new EarlierClickListener(itemAdapter, callbacks));
                itemAdapter.firstButton = itemAdapter.belowButtons.findViewById(de.talnolor.common.R.id.button_first);
                itemAdapter.firstButton.setOnClickListener(new FirstClickListener(itemAdapter, callbacks));
            } else {
                itemAdapter.belowButtons = mInflater.inflate(de.talnolor.android.R.layout.haf_view_connection_scroll_buttons_below, null);
                itemAdapter.aboveButtons = mInflater.inflate(de.talnolor.android.R.layout.haf_view_connection_scroll_buttons_above, null);
                ((Button) itemAdapter.belowButtons.findViewById(de.talnolor.common.R.id.button_later)).setOnClickListener(new LaterClickListener(itemAdapter, callbacks));
                itemAdapter.lastButton = itemAdapter.belowButtons.findViewById(R.id.button_last);
                itemAdapter.lastButton.setOnClickListener(new LastClickListener(itemAdapter, callbacks));
                ((Button) itemAdapter.aboveButtons.findViewById(de.talnolor.common.R.id.button_earlier)).setOnClickListener(new EarlierClickListener(itemAdapter, callbacks));
                itemAdapter.firstButton = itemAdapter.aboveButtons.findViewById(de.talnolor.common.R.id.button_first);
                itemAdapter.firstButton.setOnClickListener(new FirstClickListener(itemAdapter, callbacks));
            }
        }
    }

    /**
     * Does nothing for non-scrollable groups, so callers need not check first; otherwise both
     * button rows are shown or hidden on the main thread.
     */
    public static void updateScrollButtons(ConnectionGroupController controller, boolean visible) {
        if (controller.config.isScrollable()) {
            AppUtils.runOnMainThread(new ScrollButtonsUpdate(controller, visible));
        }
    }

    /**
     * The adapter makes each view against a throwaway LinearLayout parent, and each listener
     * captures index i, so a tap resolves the connection from the adapter's current list. With
     * three connections, the views get listeners for indexes 0, 1 and 2; with none, the list is
     * empty.
     */
    public static List buildResultViews(ConnectionGroupController controller, ConnectionListAdapter adapter) {
        //One clickable view per connection of the adapter
        List resultViews = new ArrayList(adapter.getCount());
        LinearLayout dummyParent = new LinearLayout(controller.activity.getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, dummyParent);
            view.setOnClickListener(new ConnectionClickListener(controller, i));
            resultViews.add(view);
        }
        return resultViews;
    }

    /**
     * The list passed in becomes the adapter's expanded views and is then changed in place, so the
     * stored list holds the loading view at index 0. The refresh is posted rather than run
     * directly, so this can be called from any thread.
     */
    public static void showResults(ConnectionGroupController controller, List viewList) {
        controller.itemAdapter.expandedViews = viewList;
        viewList.add(0, controller.itemAdapter.loadingView);
        //refresh the expand view on the main thread
        (new Handler(Looper.getMainLooper())).post(new ViewRefresh(controller));
    }

    @Override
    public void onExpandChanged(ExpandView view, boolean expanded) {
        if (expanded) {
            provider.refreshAll();
        } else {
            provider.cancelAll();
        }
    }

    public class ConnectionSearchListener extends ConnectionLoadCallback {

        //Outer controller, used by the runnables posted from this listener
        final ConnectionGroupController controller = ConnectionGroupController.this;

        @Override
        public void onError(RequestError error) {
            CharSequence msg = app.util.AppUtils.getErrorText(activity.getContext(), error);

            // A null list means no results were ever shown, so the error text replaces the
            // content. Once a list exists, the error is only toasted, and only while the overview
            // screen is current, and the scroll buttons are shown again.
            if (resultAdapter.connections == null) {
                //No list yet: show the error text in place of the results
                AppUtils.runOnMainThread(new ListRefresh(this, msg));
            } else if (activity.getNavigator().getCurrentScreen() instanceof ConnectionOverviewFragment) {
                updateScrollButtons(ConnectionGroupController.this, true);
                itemAdapter.setLoadingVisible(false);
                AppUtils.runOnMainThread(new ShowToast(this, msg));
            }
        }

        @Override
        public void onConnectionUpdate(Connection connection, ConnectionList list) {
            // Single-connection updates reuse the full list path with REFRESH_SINGLE; a null list
            // is ignored.
            if (list != null) {
                onListUpdated(ConnectionListener.ConnectionAction.REFRESH_SINGLE, list);
            }
        }

        @Override
        public void onActionFinished(ConnectionListener.ConnectionAction action) {
            itemAdapter.setLoadingVisible(false);
            // These views are built only to test for emptiness. With no connections, the empty
            // text becomes the single result and is shown; otherwise the views are discarded and
            // only the scroll buttons come back.
            final List viewList = buildResultViews(ConnectionGroupController.this, resultAdapter);

            if (viewList.isEmpty()) {
                resultAdapter.setEmptyText(activity.getContext().getText(R.string.haf_no_connection));
                viewList.add(resultAdapter.emptyView);

                showResults(ConnectionGroupController.this, viewList);
            } else {
                updateScrollButtons(ConnectionGroupController.this, true);
            }
        }

        @Override
        public void onActionStarted(ConnectionListener.ConnectionAction action) {
            // The loading indicator is turned on and the scroll buttons hidden for the length of
            // the request; onActionFinished turns the indicator off again.
            itemAdapter.setLoadingVisible(true);
            updateScrollButtons(ConnectionGroupController.this, false);
        }

        @Override
        public void onListUpdated(ConnectionListener.ConnectionAction action, ConnectionList newList) {
            // The list is stored first because buildResultViews reads the connections from
            // resultAdapter.
            resultAdapter.connections = newList;
            boolean firstAndLastFeatureFlagOn = AppConfig.instance.getBoolean("FIRST_AND_LAST_JOURNEY", false);
            // Both buttons stay hidden while FIRST_AND_LAST_JOURNEY is off. With it on, a null
            // list shows both. Otherwise the first button shows only when the list has no first
            // context and canSearchFirst is true, so a list without a first context but with
            // canSearchFirst false hides it. The last button uses its own pair of values.
            AppUtils.runOnMainThread(new FirstButtonVisibility(itemAdapter, firstAndLastFeatureFlagOn && (newList == null || (newList.getFirstContext() == null && newList.canSearchFirst()))));
            AppUtils.runOnMainThread(new LastButtonVisibility(itemAdapter, firstAndLastFeatureFlagOn && (newList == null || (newList.getLastContext() == null && newList.canSearchLast()))));
            List viewList = buildResultViews(ConnectionGroupController.this, resultAdapter);
            if (newList != null && newList.getSortingInfo() != null && AppConfig.instance.getBoolean("OVERVIEW_SHOW_HINT_NO_CON_FOUND_SEARCH_DATE", true)) {
                // Without a search date in the sorting info, a new TalnolorDateTime is used for the check.
                TalnolorDateTime date = newList.getSortingInfo().requestTime == null ? new TalnolorDateTime() : newList.getSortingInfo().requestTime;
                // When no connection falls on the search date, a hint with that date is put at
                // index 0, ahead of the results; showResults then puts the loading view in front
                // of it.
                if (!SearchUtils.hasConnectionsOnDate(date, newList)) {
                    ConnectionHintView nlv = new ConnectionHintView(activity.getContext());
                    nlv.setHintText(de.talnolor.common.R.string.haf_no_connection_date_of_search);
                    nlv.setDateText(date);
                    viewList.add(0, nlv);
                }
            }

            showResults(ConnectionGroupController.this, viewList);
        }
    }

    /**
     * Has no methods of its own; the click listeners cast their callback to this type and use its
     * controller field to reach the loader, so any other ExpandCallbacks passed to them throws
     * ClassCastException on click.
     */
    public class ScrollCallbacks implements ExpandItemAdapter.ExpandCallbacks {

        //Outer controller, used by the scroll button listeners
        final ConnectionGroupController controller = ConnectionGroupController.this;
    }
}
