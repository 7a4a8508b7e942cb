/*
 * Shows the user's push subscriptions as a tree list backed by PushCenterPresenter. The presenter
 * acts as the view model and calls back into this view to open editors, detail screens and
 * confirmation dialogs. The presenter is created once and survives view recreation, while the
 * adapter and LiveData bindings are rebuilt in every onCreateView. setupResumedState registers a
 * broadcast receiver on the presenter for push UI updates and RSS sync results, and markPaused
 * removes it again. Swipe refresh, the global pause switch and the empty-list text are all driven
 * from presenter state.
 */
package app.push.reminder;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.pushservice.reminder.Reminder;
import app.ui.base.BaseFragment;
import app.common.ViewUtilsKt;
import app.core.AppComponents;
import app.core.AppConfig;
import app.push.subscription.Connection;
import app.push.subscription.ConnectionList;
import app.push.subscription.PushSubscription;
import app.connection.ConnectionLoader;
import app.connection.ConnectionRequest;
import app.rss.storage.RssChannel;
import app.rss.storage.RssStore;
import app.net.http.Cancellable;
import app.net.http.PushUtils;
import app.connection.overview.ConnectionDetailsFragment;
import app.connection.overview.ConnectionResultsFragment;
import app.connection.details.TreeAdapter;
import app.push.center.PushCenterPresenter;
import app.push.list.PushItem;
import app.push.list.PushSubscriptionAdapter;
import app.datetime.JourneyDetailsScreen;
import app.util.AppUtils;

import de.talnolor.app.MainConfig;
import de.talnolor.notification.registration.PushRegistrationHandler;
import de.talnolor.tracking.Webbug;
import de.talnolor.ui.view.TabHostView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

/**
 * Fragment that displays the push subscriptions.
 */
public class SubscriptionsFragment extends ConnectionScreen
        implements PushCenterPresenter.PushCenterView {
    /**
     * Created on the first onCreateView and kept afterwards; markPaused and setupResumedState use
     * it directly, so it must exist by then.
     */
    public PushCenterPresenter viewModel;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Supplied by the creator and attached to refreshLayout at the end of onCreateView.
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListener;
    public RecyclerView subscriptionList;
    public View rootView;
    /**
     * Its id decides whether resuming tracks the screen and refreshes; only the SUBSCRIPTIONS tab
     * does.
     */
    public final TabHostView.TabInfo tabInfo;
    public PushSubscriptionAdapter adapter;
    public Switch pauseSwitch;

    public SubscriptionsFragment(AppComponents appComponents, BaseFragment parent, SwipeRefreshLayout.OnRefreshListener refresher, TabHostView.TabInfo info) {
        super(appComponents, parent);
        this.refreshListener = refresher;
        this.tabInfo = info;
    }

    /**
     * Does nothing unless userAction is true. In that case it logs the pushcenter-main screen view
     * and asks the presenter for a refresh with true.
     */
    public final void trackScreenAndRefresh(boolean userAction) {
        if (userAction) {
            Webbug.trackScreen(requireActivity(), "pushcenter-main");
            viewModel.refresh(true);
        }
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshLayout == null) {
            // can be null here
            return;
        }
        // Holds true when the layout is not refreshing yet, so the spinner is only started from
        // the idle state, while a false request always stops it.
        boolean alreadyRefreshing = !refreshLayout.isRefreshing();
        if (refreshing && alreadyRefreshing) {
            refreshLayout.setRefreshing(true);
        }
        else if (!refreshing) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Pushes a ConnectionDetailsFragment for the given connection, details, loader and
     * subscription under the push tag, with the inherited screen as origin.
     */
    public void openPushEditor(Connection connection, ConnectionList details, ConnectionLoader loader, final PushSubscription subscription) {
        ConnectionDetailsFragment detailsFragment = new ConnectionDetailsFragment(appComponents, screen, connection, details, loader, false, subscription);
        appComponents.getNavigator().push(detailsFragment, screen, "push", 7);
    }

    /**
     * Builds a results screen for the subscription through AppUtils.createRequest, choosing the
     * alternatives mode from MainConfig. It hands that screen the request before pushing it.
     */
    public void openMessageSettings(final PushSubscription item, ConnectionRequest req) {
        ConnectionResultsFragment fragment = AppUtils.createRequest(screen, item,
                MainConfig.getInstance().isPushAlternativesUseSot()
        );
        fragment.postSearchResult(req);
        appComponents.getNavigator().push(fragment, screen, "push", 7);
    }

    /**
     * Asks for confirmation first. Only on OK is the tracking event sent and the item's id passed
     * to viewModel.runWithProgress; cancel just closes the dialog.
     */
    public void showDeleteConfirm(String text, final PushSubscription changedItem) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(requireContext());
        builder.setTitle(text)
                .setPositiveButton(de.talnolor.android.R.string.haf_ok, (dialog, which) -> {
                    // user action
                    AppUtils.trackAlarmType(4, changedItem.getType());
                    viewModel.runWithProgress(changedItem.getId());
                })
                .setNegativeButton(de.talnolor.common.R.string.haf_cancel, null);
        builder.show();
    }

    /**
     * On OK, acts only if the channel still has a subscription id. It calls PushUtils.deleteFeed
     * with this device's UUID, clears the id, stores the channel again and broadcasts the UI
     * update action that the receiver from setupResumedState listens for. Any exception skips the
     * remaining steps and is logged and shown as a long toast.
     */
    public void showRegisterDialog(String text, final RssChannel channel) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(requireContext());
        builder.setTitle(text)
                .setPositiveButton(de.talnolor.android.R.string.haf_ok, (dialog, which) -> {
                    if (channel.getSubscriptionId().length() > 0) {
                        Cancellable request = PushUtils.createRequester(getContext());
                        try {
                            // user action
                            AppUtils.trackNewsAlarm(4);
                            PushUtils.deleteFeed(getContext(), request, PushRegistrationHandler.getInstance().getDeviceUuid(getContext()), channel.getSubscriptionId());
                            // Cleared only after deleteFeed returns, so a failed deletion leaves
                            // the channel's id and stored state unchanged.
                            channel.setSubscriptionId("");
                            RssStore store = new RssStore(getContext());
                            store.insertChannel(channel);
                            LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(new Intent("de.talnolor.notification.NotificationAction.UPDATE_UI"));
                        } catch (Exception e) {
                            android.util.Log.e("SubscriptionsFragment", "Unsubscribing channel failed", e);
                            android.widget.Toast.makeText(requireContext(), e.toString(), android.widget.Toast.LENGTH_LONG).show();
                        }
                    }
                }).setNegativeButton(de.talnolor.common.R.string.haf_cancel, null);
        builder.show();
    }

    public void showActionDialog(final String message, final Reminder reminder) {
        androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(requireContext());
        // MapListFragment serves as the OK button's click listener and receives this view and the
        // reminder.
        b.setTitle(message).setPositiveButton(de.talnolor.android.R.string.haf_ok, new MapListFragment(this, reminder)).setNegativeButton(de.talnolor.common.R.string.haf_cancel, null);
        b.show();
    }

    public void openSubscriptionDetail(PushSubscription item) {
        // PushRequestCallback calls this lambda after a successful update, so the interval screen
        // is closed right after navigation to its parent.
        PushIntervalScreen intervalScreen = new PushIntervalScreen(
                appComponents, item, false, screen, (screen) -> {
            screen.closeScreen();
            // Closing the opened screen always closes it; the refresh flag is reset only while
            // app.common.AppUtils.debugEnabled is set.
            if (app.common.AppUtils.debugEnabled) {
                clearRefreshFlag();
            }
        });
        appComponents.getNavigator().openScreen(
                intervalScreen, screen, "push", 7, false);
    }

    public void openSubscriptionScreen(PushSubscription item) {
        // Same flow as openSubscriptionDetail but with PushSubscribeScreen; openSubscriptionEditor
        // opens the same screen the same way.
        PushSubscribeScreen subsScreen = new PushSubscribeScreen(
                appComponents, item, false, screen, (screen) -> {
            screen.closeScreen();
            if (app.common.AppUtils.debugEnabled) {
                clearRefreshFlag();
            }
        });
        appComponents.getNavigator().openScreen(
                subsScreen, screen, "push", 7, false);
    }

    public void openChannelSettings(PushSubscription item) {
        // RegionChannelsScreen takes no result callback; it returns by navigating to the screen
        // passed here as its parent.
        RegionChannelsScreen screen1 = new RegionChannelsScreen(
                appComponents, screen, item);
        appComponents.getNavigator().openScreen(
                screen1, screen, "push", 7, false);
    }

    public void openLinkedSubscription(Reminder linkedSubscription) {
        // Opens the reminder settings for a linked reminder rather than for a push subscription.
        ReminderSettingsFragment reminderSettings
                = new ReminderSettingsFragment(screen, linkedSubscription);
        appComponents.getNavigator().openScreen(
                reminderSettings, screen, "push", 7, false);
    }

    public void openSubscriptionEditor(PushSubscription item) {
        PushSubscribeScreen pushSubscribeScreen = new PushSubscribeScreen(
                appComponents, item, false, screen, (screen) -> {
            screen.closeScreen();
            if (app.common.AppUtils.debugEnabled) {
                clearRefreshFlag();
            }
        });
        appComponents.getNavigator().openScreen(
                pushSubscribeScreen, screen, "push", 7, false);
    }

    public void openSubscriptionInfo(PushSubscription item) {
        // open the journey details screen of a push subscription
        JourneyDetailsScreen journeyScreen
                = new JourneyDetailsScreen(appComponents, screen, item.getJourney(), null);
        appComponents.getNavigator().push(journeyScreen, screen, "push", 7);
    }

    public void openSubscriptionByName(String itemName) {
        // Pushes the message list for the named subscription under the push tag.
        PushMessageListScreen screen1 = new PushMessageListScreen(
                appComponents, screen, itemName);
        appComponents.getNavigator().push(screen1, screen, "push", 7);
    }

    public void refreshChangedItems(List<PushItem> changedItems) {
        // Only rows whose node is currently in the adapter's flattened list are redrawn; an index
        // of -1 is skipped, so changes to nodes not listed are ignored.
        for (TreeAdapter.TreeNode item : changedItems) {
            int index = adapter.flatNodes.indexOf(item);
            if (index >= 0) {
                adapter.notifyItemChanged(index);
            }
        }
    }

    public void postRefreshing(boolean refreshing) {
        // Defers setRefreshing through the inherited handler instead of running it on the caller's
        // stack.
        handler.post(() -> setRefreshing(refreshing));
    }

    public void clearRefreshFlag() {
        // Asks the presenter to refresh with false, unlike the true passed for user-triggered
        // refreshes.
        viewModel.refresh(false);
    }

    /** stops listening for push and RSS updates */
    @Override
    public void markPaused() {
        // Pairs with setupResumedState, which creates and registers a new receiver each time, so each
        // stop unregisters and drops exactly that receiver.
        resumed = false;
        PushCenterPresenter presenter = viewModel;
        LocalBroadcastManager.getInstance(presenter.context).unregisterReceiver(presenter.sidReceiver);
        presenter.sidReceiver = null;
    }

    /** listens for push and RSS updates and refreshes if the subscriptions tab is shown */
    @Override
    public void setupResumedState() {
        super.setupResumedState();
        PushCenterPresenter presenter = viewModel;
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(presenter.context);
        presenter.sidReceiver = presenter.new SidAlarmReceiver();
        // One receiver handles both notification UI updates and RSS sync results.
        IntentFilter filter = new IntentFilter("de.talnolor.notification.NotificationAction.UPDATE_UI");
        filter.addAction("rsssyncservice_result_available");
        broadcastManager.registerReceiver(presenter.sidReceiver, filter);
        // Only the SUBSCRIPTIONS tab tracks the screen and refreshes on resume, treated as a user
        // action.
        if ("SUBSCRIPTIONS".equals(tabInfo.getId())) {
            trackScreenAndRefresh(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(de.talnolor.android.R.layout.haf_screen_subscriptions, container, false);
        // The global pause switch stays hidden unless PUSH_HIDE_GLOBAL_PUSH_PAUSE is set to false,
        // since the default is true.
        boolean showGlobalSwitch = !AppConfig.instance.getBoolean("PUSH_HIDE_GLOBAL_PUSH_PAUSE", true);
        pauseSwitch = rootView.findViewById(de.talnolor.common.R.id.push_global_pause_switch);
        ViewUtilsKt.setVisibleSimple(pauseSwitch, showGlobalSwitch);

        refreshLayout = rootView.findViewById(de.talnolor.common.R.id.swipe_refresh);
        // Pull-to-refresh is enabled only in pull or hybrid refresh mode.
        refreshLayout.setEnabled(AppConfig.instance.isRefreshModePullOrHybrid());
        // apply our refresh colors
        ViewUtilsKt.setSwipeRefreshColors(refreshLayout);

        subscriptionList = rootView.findViewById(de.talnolor.common.R.id.list_subscriptions);

        if (viewModel == null) {
            // first time screen entered
            viewModel = new PushCenterPresenter(requireContext(), this);
        }

        // A new adapter is built for every view and given this list's scrollToPosition as its
        // scroll callback; it shows the presenter's alarmGroups.
        adapter = new PushSubscriptionAdapter(subscriptionList::scrollToPosition);
        subscriptionList.setAdapter(adapter);
        adapter.setRoot(viewModel.alarmGroups, false);

        // The switch text follows pauseState through pauseLabel. The switch's checked state is
        // bound to pauseState only when the view was found.
        bindTextResource(pauseSwitch, androidx.lifecycle.Transformations.map(viewModel.pauseState, PushCenterPresenter::pauseLabel));
        if (pauseSwitch != null) {
            AppUtils.bindCompoundButton(pauseSwitch, getViewLifecycleOwner(), viewModel.pauseState);
        }

        View noSubscriptions = rootView.findViewById(de.talnolor.common.R.id.push_text_no_subscriptions);
        if (noSubscriptions != null) {
            // The empty-list text is shown or gone according to emptyState, tied to the view
            // lifecycle.
            AppUtils.bindVisibleOrGone(noSubscriptions, getViewLifecycleOwner(), viewModel.emptyState);
        }
        // Pulling calls the listener given to the constructor, not the presenter directly.
        refreshLayout.setOnRefreshListener(refreshListener);
        return rootView;
    }

}
