/*
 * Shows the push messages received for a tab, backed by a PushHistoryLoader that supplies a
 * LiveData list and an empty flag. onCreateView creates the loader once and binds the empty text
 * and the list to opposite values of that flag. setupResumedState registers the loader's broadcast
 * receiver for two actions and, on the MESSAGES tab, loads the history. markPaused unregisters the
 * receiver. Each load sets pendingHistory, and the next hide or pause then clears the loaded
 * history once on a background thread.
 */
package app.push.reminder;

import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.ViewUtilsKt;
import app.connection.ConnectionLoader;
import app.connection.ConnectionRequest;
import app.connection.overview.ConnectionDetailsFragment;
import app.connection.overview.ConnectionResultsFragment;
import app.core.AppComponents;
import app.core.AppConfig;
import app.push.center.PushHistoryLoader;
import app.push.list.PushMessageAdapter;
import app.push.subscription.Connection;
import app.push.subscription.ConnectionList;
import app.push.subscription.PushSubscription;
import app.ui.base.BaseFragment;
import app.util.AppUtils;

import de.talnolor.tracking.Webbug;
import de.talnolor.ui.view.TabHostView;

public class PushHistoryScreen extends ConnectionScreen implements
        PushHistoryLoader.PushHistoryHost {

    public final TabHostView.Tab tab;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView historyList;
    public TextView emptyTextView;

    /**
     * Set by each visible load. refreshPendingHistory reads and resets it so clearAll runs at most
     * once per load.
     */
    public boolean pendingHistory = false;

    public SwipeRefreshLayout.OnRefreshListener refreshListener;

    public PushHistoryLoader historyModel;

    public PushHistoryScreen(AppComponents components, BaseFragment parentScreen, SwipeRefreshLayout.OnRefreshListener refreshListener, TabHostView.Tab tab) {
        super(components, parentScreen);
        this.refreshListener = refreshListener;
        this.tab = tab;
    }

    public final void setHistoryVisible(boolean visible) {
        if (visible) {
            Webbug.trackScreen(requireActivity(), "pushcenter-history");
            // Every call with true tracks the screen, reloads the history and re-arms the later
            // clear, so each return to the tab starts fresh.
            historyModel.load(true);
            pendingHistory = true;
        } else {
            refreshPendingHistory();
        }
    }

    public void setRefreshing(boolean refreshing) {
        // Turning refresh on only happens when the spinner is not already running, so it is not
        // restarted. Turning it off is unconditional.
        if (refreshing && !refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        } else if (!refreshing) {
            refreshLayout.setRefreshing(false);
        }
    }

    public void openJourneyAlarm(Connection conn, ConnectionList connCtxt,
                                 ConnectionLoader overview, PushSubscription subscription) {
        ConnectionDetailsFragment details = new ConnectionDetailsFragment(talnolorContext,
                parentScreen, conn, connCtxt, overview, false, subscription);
        talnolorContext.getNavigator().push(details, parentScreen, "push", 7);
    }

    public void openPushMessage(PushSubscription subscr, ConnectionRequest request) {
        ConnectionResultsFragment overview = AppUtils.createRequest(parentScreen,
                subscr, false);

        // The search request is handed to the results screen before the navigator pushes it.
        overview.postSearchResult(request);
        talnolorContext.getNavigator().push(overview, parentScreen, "push", 7);
    }

    public final void refreshPendingHistory() {
        if (pendingHistory) {
            // Resetting the flag first makes a second call do nothing, for example markPaused
            // right after setHistoryVisible(false).
            pendingHistory = false;
            // clearAll runs on AsyncTask's shared background executor rather than on the calling
            // thread.
            AsyncTask.execute(historyModel::clearAll);
        }
    }

    public void postRefresh(final boolean state) {
        // setRefreshing touches the SwipeRefreshLayout, so the change is posted to handler instead
        // of running on the caller's thread.
        handler.post(new Runnable() {
            public void run() {
                setRefreshing(state);
            }
        });
    }

    @Override
    public void markPaused() {
        resumed = false;
        // The receiver is unregistered and then nulled. This pairs with the null check in
        // setupResumedState, so the next resume registers a new receiver.
        LocalBroadcastManager.getInstance(historyModel.context).unregisterReceiver(historyModel.updateReceiver);
        historyModel.updateReceiver = null;
        refreshPendingHistory();
    }

    @Override
    public void setupResumedState() {
        super.setupResumedState();

        // The null check keeps at most one receiver registered across repeated resumes.
        if (historyModel.updateReceiver == null) {
            historyModel.updateReceiver = historyModel.new UpdateReceiver();
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(historyModel.context);
            // The filter matches two actions: the notification UI update and the sync result.
            IntentFilter filter = new IntentFilter("de.talnolor.notification.NotificationAction.UPDATE_UI");
            filter.addAction("rsssyncservice_result_available");
            broadcastManager.registerReceiver(historyModel.updateReceiver, filter);
        }
        // Only the MESSAGES tab loads on resume. Other tabs load when setHistoryVisible(true) is
        // called.
        if ("MESSAGES".equals(tab.getId())) {
            setHistoryVisible(true);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setTitleText(requireContext().getString(de.talnolor.common.R.string.haf_text_push_messages));

        View mainView = inflater.inflate(de.talnolor.android.R.layout.haf_screen_push_history, container, false);

        emptyTextView = mainView.findViewById(de.talnolor.common.R.id.text_push_history_empty);
        historyList = mainView.findViewById(de.talnolor.common.R.id.list_push_history);
        refreshLayout = mainView.findViewById(de.talnolor.common.R.id.swipe_refresh);
        refreshLayout.setEnabled(AppConfig.instance.isPushHistoryRefreshEnabled());
        ViewUtilsKt.setSwipeRefreshColors(refreshLayout);

        // The loader outlives view recreation and keeps its data and receiver. The first
        // onCreateView must run before setupResumedState or markPaused dereference historyModel.
        if (historyModel == null) {
            historyModel = new PushHistoryLoader(requireContext(), this);
        }

        LiveData<Boolean> emptyState = historyModel.emptyState;
        if (emptyTextView != null) {
            AppUtils.bindVisibleOrGone(emptyTextView, getViewLifecycleOwner(), emptyState);
        }

        // emptyState is mapped to its negation, so the list and the empty text follow opposite
        // values of the same flag.
        LiveData<Boolean> listVisible = androidx.lifecycle.Transformations.map(historyModel.emptyState, isEmpty -> !isEmpty);
        if (historyList != null) {
            AppUtils.bindVisibleOrGone(historyList, getViewLifecycleOwner(), listVisible);
        }
        PushMessageAdapter historyAdapter = new PushMessageAdapter();
        // Each new history list from the loader is submitted to the adapter while the view
        // lifecycle is active.
        historyModel.historyData.observe(getViewLifecycleOwner(), historyAdapter::submitList);
        historyList.setAdapter(historyAdapter);

        refreshLayout.setOnRefreshListener(refreshListener);
        return mainView;
    }
}
