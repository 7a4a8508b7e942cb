/*
 * Drives the push center screen. Six PushGroup sections (single, interval, reminder, region,
 * journey and RSS) are filled from PushRegistry, ReminderManager and the subscribed RSS channels.
 * Each is then attached to or detached from the alarmGroups root according to AppConfig flags and
 * item counts. refresh reloads on a background thread; tree changes go to the main thread and view
 * calls go through the view's handler. The view is cast to SubscriptionsFragment and to
 * ConnectionScreen, so the paths used need it to be both. pauseState links the pause toggle to
 * togglePause, whose PauseToggleListener stores the flag, reschedules reminders and posts the
 * resulting state back.
 */
package app.push.center;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import app.common.binding.TextResource;
import app.connection.ConnectionRequest;
import app.connection.details.TreeAdapter;
import app.connection.search.Configurable;
import app.core.AppConfig;
import app.net.http.Cancellable;
import app.net.http.HttpRequester;
import app.net.http.PushUtils;
import app.news.ui.NewsFeedFragment;
import app.news.ui.NewsListFragment;
import app.push.list.PushGroup;
import app.push.list.PushRegistry;
import app.push.list.PushItem;
import app.push.list.PushSubscriptionItem;
import app.push.list.ReminderItem;
import app.push.list.SubscriptionItem;
import app.push.reminder.ConnectionScreen;
import app.push.reminder.SubscriptionsFragment;
import app.push.subscription.Connection;
import app.push.subscription.ConnectionList;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.PushSubscription;
import app.push.subscription.PushUser;
import app.pushservice.reminder.Reminder;
import app.pushservice.manager.ReminderManager;
import app.pushservice.reminder.ReminderStorage;
import app.pushservice.request.ConnectionLoader;
import app.push2.ProgressListener;
import app.push2.PushSnoozeTask;
import app.push3.PushStorage;
import app.rss.storage.ChannelFetcher;
import app.rss.storage.RssChannel;
import app.rss.storage.RssStore;
import app.storage.SharedPrefsStorage;
import app.storage.Storage;
import app.ui.base.BaseFragment;
import app.util.AppUtils;

import de.talnolor.app.MainConfig;
import de.talnolor.common.R;
import de.talnolor.notification.registration.PushRegistrationHandler;
import de.talnolor.tracking.Webbug;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

public class PushCenterPresenter {

    public PushCenterView view;
    /**
     * Root of the section tree, whose children are the visible sections in the order toggleSection
     * appended them.
     */
    public TreeAdapter.TreeNode alarmGroups;
    public Context context;
    public PushRegistry registry;
    public PushGroup<PushSubscription> singleAlarmList;
    public PushGroup<PushSubscription> intervalAlarmList;
    public PushGroup<Reminder> reminderList;
    public PushGroup<PushSubscription> regionList;
    public PushGroup<PushSubscription> journeyList;
    public PushGroup<RssChannel> rssList;
    /**
     * Set under the presenter's lock in refresh and cleared by the reload thread; volatile, so
     * later callers see the clear.
     */
    public volatile boolean running;
    public SidAlarmReceiver sidReceiver;
    /**
     * True while pushes are globally paused; any value written here reaches togglePause through
     * the observer added in the constructor.
     */
    public MutableLiveData<Boolean> pauseState = new MutableLiveData<>();
    public MutableLiveData<Boolean> emptyState = new MutableLiveData<>();


    public PushCenterPresenter(Context context, PushCenterView view) {
        this.context = context;
        this.view = view;
        alarmGroups = new TreeAdapter.TreeNode(0, null);
        registry = new PushRegistry(context);
        // Each group is built from a header string, an add string, a factory that wraps each model
        // in its list item type, and a callback object for that section.
        singleAlarmList = new PushGroup<PushSubscription>(context.getString(R.string.haf_header_single_push), context.getString(R.string.haf_push_add_trip_alarm), item -> new PushSubscriptionItem(context, item), new PushCenterPresenter.TripAlarmListener());
        intervalAlarmList = new PushGroup<PushSubscription>(context.getString(R.string.haf_header_interval_push), context.getString(R.string.haf_push_add_commuter_alarm), item -> new PushSubscriptionItem(context, item), new PushCenterPresenter.CommuterAlarmListener());
        reminderList = new PushGroup<Reminder>(context.getString(R.string.haf_header_reminder), context.getString(R.string.haf_push_add_reminder), item -> new ReminderItem(context, item), new PushCenterPresenter.ReminderAlarmListener());
        // Regions are the only group given null instead of an add string.
        regionList = new PushGroup<PushSubscription>(context.getString(R.string.haf_header_regions), null, item -> new PushSubscriptionItem(context, item), new PushCenterPresenter.RegionAlarmListener());
        journeyList = new PushGroup<PushSubscription>(context.getString(R.string.haf_header_journey_push), context.getString(R.string.haf_push_add_journey_alarm), item -> new PushSubscriptionItem(context, item), new PushCenterPresenter.JourneyAlarmListener());
        rssList = new PushGroup<RssChannel>(context.getString(R.string.haf_header_rss_push), context.getString(R.string.haf_push_add_rss_push), item -> new SubscriptionItem(context, item), new NewsAlarmListener());
        // The first value comes from the registry, so when it reaches togglePause it matches the
        // current state and starts no snooze task.
        pauseState.postValue(registry.isGlobalPaused());
        // observeForever keeps the observer with no lifecycle; every value posted later ends in
        // togglePause on the main thread.
        pauseState.observeForever(this::togglePause);
        
    }

    /**
     * Maps true to the pause label and false to the active label; a null state throws
     * NullPointerException when unboxed.
     */
    public static TextResource pauseLabel(Boolean state) {
        return new TextResource(state ? R.string.haf_push_pause_alarms_pause : R.string.haf_push_pause_alarms_active);
    }

    /**
     * The same HttpRequester goes to RequestProgressListener as its Cancellable, so cancelling the
     * progress or retry dialog aborts this update.
     */
    public void runWithProgress(String id) {
        HttpRequester request = new HttpRequester(context);
        PushUtils.createPushClient(context, request).updatePush(id, new RequestProgressListener(request));
    }

    /**
     * Adds the reminder, then rebuilds only the reminder section and the empty flag rather than
     * reloading every group.
     */
    public void saveReminder(final Reminder reminder) {
        ReminderManager.getInstance(registry.context).add(reminder);
        reminderList.setItems(ReminderManager.getInstance(registry.context).getReminders());
        toggleSection(isReminderSectionVisible(), reminderList);
        emptyState.postValue(noSectionVisible());
    }

    /**
     * Each visibility check joins feature switches with a content rule: the section shows when
     * empty groups are allowed or when it has items. For example, with isPushShowEmptyGroups false
     * and no interval alarms, this returns false even with flag two set.
     */
    public final boolean isIntervalSectionVisible() {
        return !AppConfig.instance.isTripSearchCallPrevented() && AppConfig.instance.isPushFlagTwoSet() && (AppConfig.instance.isPushShowEmptyGroups() || intervalAlarmList.getCount() > 0);
    }

    /**
     * Journey and region sections also need isPushHciEnabled plus their own push flag, 4 here and
     * 8 for regions.
     */
    public final boolean isJourneySectionVisible() {
        MainConfig conf = AppConfig.instance;
        return conf.isPushHciEnabled() && conf.hasPushFlag(4) && (conf.isPushShowEmptyGroups() || journeyList.getCount() > 0);
    }

    public final boolean isRegionSectionVisible() {
        MainConfig conf = AppConfig.instance;
        return conf.isPushHciEnabled() && conf.hasPushFlag(8) && (conf.isPushShowEmptyGroups() || regionList.getCount() > 0);
    }

    /**
     * As with the single and interval checks, a prevented trip search hides reminders whatever
     * their count.
     */
    public final boolean isReminderSectionVisible() {
        return !AppConfig.instance.isTripSearchCallPrevented() && AppConfig.instance.isDetailsRemindersEnabled() && (AppConfig.instance.isPushShowEmptyGroups() || reminderList.getCount() > 0);
    }

    /**
     * The RSS section depends only on flag 16 and its content, not on trip search or HCI settings.
     */
    public final boolean isRssSectionVisible() {
        return AppConfig.instance.hasPushFlag(16) && (AppConfig.instance.isPushShowEmptyGroups() || rssList.getCount() > 0);
    }

    public final boolean isSingleSectionVisible() {
        return !AppConfig.instance.isTripSearchCallPrevented() && AppConfig.instance.hasPushFlag(1) && (AppConfig.instance.isPushShowEmptyGroups() || singleAlarmList.getCount() > 0);
    }

    /**
     * True only when all six checks fail. An empty screen therefore needs every section switched
     * off, or empty while empty groups are hidden.
     */
    public final boolean noSectionVisible() {
        return !isSingleSectionVisible()
                && !isIntervalSectionVisible()
                && !isJourneySectionVisible()
                && !isRegionSectionVisible()
                && !isReminderSectionVisible()
                && !isRssSectionVisible();
    }

    public void refresh(boolean showLoading) {
        // The check and the set run under one lock, so two callers cannot both start a reload; a
        // call made while one runs returns at once and is not queued.
        synchronized (this) {
            if (running) {
                return;
            }
            running = true;
        }
        // Background callers such as RequestProgressListener and SidAlarmReceiver pass false, so
        // no spinner appears for them.
        if (showLoading) {
            ((SubscriptionsFragment) view).postRefreshing(true);
        }
        // The registry reload runs off the main thread. The spinner is stopped and running is
        // cleared only after the sections are rebuilt.
        new Thread(() -> {
            registry.reload();
            reloadSections();
            ((SubscriptionsFragment) view).postRefreshing(false);
            running = false;
        }).start();
    }

    public final void reloadSections() {
        // Fills the groups on the calling thread: singles from subscriptions, interval from
        // bookmarks, regions from alarms, journeys from reminders, reminders from ReminderManager
        // and RSS from subscribed channels.
        singleAlarmList.setItems(registry.subscriptions);
        intervalAlarmList.setItems(registry.bookmarks);
        regionList.setItems(registry.alarms);
        journeyList.setItems(registry.reminders);
        reminderList.setItems(ReminderManager.getInstance(registry.context).getReminders());
        rssList.setItems(registry.getSubscribedItems());
        // emptyState is posted before the tree changes, using the counts that setItems has just
        // updated.
        emptyState.postValue(noSectionVisible());
        // Attaching and detaching are posted to the main thread. Visible sections are appended in
        // this order: single, interval, reminder, region, journey, RSS.
        app.common.AppUtils.runOnMainThread(() -> {
            toggleSection(isSingleSectionVisible(), singleAlarmList);
            toggleSection(isIntervalSectionVisible(), intervalAlarmList);
            toggleSection(isReminderSectionVisible(), reminderList);
            toggleSection(isRegionSectionVisible(), regionList);
            toggleSection(isJourneySectionVisible(), journeyList);
            toggleSection(isRssSectionVisible(), rssList);
        });
    }

    // collapses every alarm section except the given one
    public static void clearOthers(PushCenterPresenter presenter, PushGroup<?> group) {
        // Groups are compared by reference. rssList is not in this chain, so its items are never
        // collapsed here.
        if (presenter.singleAlarmList != group) {
            presenter.singleAlarmList.collapseAll();
        }
        if (presenter.intervalAlarmList != group) {
            presenter.intervalAlarmList.collapseAll();
        }
        if (presenter.regionList != group) {
            presenter.regionList.collapseAll();
        }
        if (presenter.journeyList != group) {
            presenter.journeyList.collapseAll();
        }
        if (presenter.reminderList != group) {
            presenter.reminderList.collapseAll();
        }
    }

    /**
     * A visible group is appended at the current child count. A hidden one is removed only when
     * the child list exists and holds it, and only a real removal calls notifyChanged.
     */
    public final void toggleSection(boolean visible, PushGroup<?> group) {
        if (visible) {
            alarmGroups.addChild(group, alarmGroups.getChildren().size());
        } else if (alarmGroups.children != null && alarmGroups.children.remove(group)) {
            alarmGroups.notifyChanged();
        }
    }

    public void handleAlarmClick(final PushSubscription item) {
        // Types 3 and 1 first record now as last sent and broadcast UPDATE_UI. Type 2 loads the
        // connection instead, and any other type is ignored.
        if(item.getType() == 3) {
            item.setLastSent(PushStorage.updateTimestamp(registry.context, item.getId()));
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("de.talnolor.notification.NotificationAction.UPDATE_UI"));
            // The stored request is rewritten to depart at the subscription's next due time from
            // now, before the settings screen receives it.
            ConnectionRequest request = item.getRequest();
            request.setDepartureTime(item.computeNextTime(new TalnolorDateTime()), false);
            ((SubscriptionsFragment) view).handler.post(() ->  ((SubscriptionsFragment) view).openMessageSettings(item, request));
            return;
        }  else if (item.getType() == 2) {
            // The dialog's cancel listener aborts this loader. JourneyLoadCallback closes the
            // dialog and then opens the editor or shows an error.
            ConnectionLoader loader = new ConnectionLoader(context, item);
            ((ConnectionScreen) view).handler.post(() ->  ((ConnectionScreen) view).showProgressDialog(context, context.getString(R.string.haf_push_load_connection), new PushCenterPresenter.ProgressCancelListener(loader)));
            loader.load(new JourneyLoadCallback(item));
            return;
        } else if (item.getType() == 1) {
            item.setLastSent(PushStorage.updateTimestamp(registry.context, item.getId()));
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("de.talnolor.notification.NotificationAction.UPDATE_UI"));
            ((SubscriptionsFragment) view).handler.post(() ->  ((SubscriptionsFragment) view).openSubscriptionInfo(item));
            return;
        }
    }

    public void refreshAlarmById(String id) {
        // The fetch runs synchronously; SidAlarmReceiver calls this on a new thread.
        for(RssChannel sub: registry.getSubscribedItems()) {
            // id must be non-null or equals throws. Each channel whose push id matches is fetched,
            // stored and followed by refresh(false), which is dropped while a reload is still
            // running.
            if(id.equals(sub.getPushId())) {
                try {
                    RssChannel channel = ChannelFetcher.fetch(context, sub, PushUtils.createRequester(context));
                    new RssStore(context).insertChannel(channel);
                    refresh(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void togglePause(Boolean toggle) {
        // Acts only when the requested state differs from the registry. Example: registry not
        // paused and toggle true gives snoozeToday true and a listener with pause true.
        if(toggle != registry.isGlobalPaused()) {
            HttpRequester request = new HttpRequester(context);
            PushSnoozeTask task = new PushSnoozeTask(context, request);
            task.snoozeToday = !registry.isGlobalPaused();
            task.silent = false;
            task.progress = new PushCenterPresenter.PauseToggleListener(request, !registry.isGlobalPaused());
            task.pushId = "";
            // The snooze task runs on its own thread, and its listener applies the new state only
            // after success is reported.
            new Thread(task).start();
        }
    }

    public abstract class BaseAlarmListener implements PushGroup.GroupCallback<PushSubscription> {

        @Override
        public void onAddClicked() {
            // The view must be a SubscriptionsFragment, whose app components supply the navigator
            // for the connection search.
            BaseFragment fragment = (SubscriptionsFragment) view;
            new Configurable.ConnectionSearchBuilder(fragment.appComponents).start(fragment.appComponents.getNavigator(), null, false);
        }

        @Override
        public void onDeleteClicked(PushSubscription item) {
            ((SubscriptionsFragment) view).handler.post(() ->  ((SubscriptionsFragment) view).showDeleteConfirm(context.getString(R.string.haf_text_push_delete_abo), item));
        }

        @Override
        public void onMessagesClicked(PushSubscription item) {
            ((SubscriptionsFragment) view).handler.post(() ->  ((SubscriptionsFragment) view).openSubscriptionByName(item.getId()));
        }
        
        @Override
        public void onDetailsClicked(PushSubscription item) {
            // Opening a subscription is dispatched on its type in handleAlarmClick.
            handleAlarmClick(item);
        }

        @Override
        public void onExpandedItemsChanged(List<PushItem> expandedItems) {
            ((SubscriptionsFragment) view).refreshChangedItems(expandedItems);
        }

        @Override
        public void onAlternativesClicked(PushSubscription item) {
            // The subscription is saved first, and the ConnectionRequest passed back then opens
            // message settings through openSettings.
            AppUtils.saveSubscription(context, item, this::openSettings);
        }

        @Override
        public void onGroupChanged(PushGroup group) {
            // Expanding one group collapses the other subscription and reminder groups.
            PushCenterPresenter.clearOthers(PushCenterPresenter.this, group);
        }

        /**
         * Passes only the request and no subscription, unlike the type 3 path in handleAlarmClick.
         */
        public void openSettings(ConnectionRequest request) {
            ((SubscriptionsFragment) view).handler.post(() -> ((SubscriptionsFragment) view).openMessageSettings(null, request));
        }
    }

    /**
     * Trip alarms log a tracking event before the shared search, and edit through the subscription
     * editor.
     */
    public class TripAlarmListener extends PushCenterPresenter.BaseAlarmListener {

        @Override
        public void onAddClicked() {
            Webbug.trackEvent("pushcenter-tripalarm-add-pressed");
            super.onAddClicked();
        }

        @Override
        public void onEditClicked(PushSubscription item) {
            ((SubscriptionsFragment) view).handler.post(() -> ((SubscriptionsFragment) view).openSubscriptionEditor(item));
        }
    }

    /**
     * Commuter alarms log their own event and edit through the subscription detail screen.
     */
    public class CommuterAlarmListener extends PushCenterPresenter.BaseAlarmListener {

        @Override
        public void onAddClicked() {
            Webbug.trackEvent("pushcenter-commuteralarm-add-pressed");
            super.onAddClicked();
        }

        @Override
        public void onEditClicked(PushSubscription item) {
            ((SubscriptionsFragment) view).handler.post(() -> ((SubscriptionsFragment) view).openSubscriptionDetail(item));
        }
    }

    /**
     * Regions keep the shared add behaviour without tracking and edit through channel settings.
     */
    public class RegionAlarmListener extends PushCenterPresenter.BaseAlarmListener {

        @Override
        public void onEditClicked(PushSubscription item) {
            ((SubscriptionsFragment) view).handler.post(() ->  ((SubscriptionsFragment) view).openChannelSettings(item));
        }
    }

    /**
     * Journey alarms keep the shared add behaviour and edit through the subscription screen.
     */
    public class JourneyAlarmListener extends PushCenterPresenter.BaseAlarmListener {

        @Override
        public void onEditClicked(PushSubscription item) {
            ((SubscriptionsFragment) view).handler.post(() ->  ((SubscriptionsFragment) view).openSubscriptionScreen(item));
        }
    }

    /**
     * Callbacks for reminders. onMessagesClicked and onAlternativesClicked do nothing.
     */
    public class ReminderAlarmListener implements PushGroup.GroupCallback<Reminder> {

        /**
         * Opens the same connection search as BaseAlarmListener, after its own tracking event.
         */
        @Override
        public void onAddClicked() {
            Webbug.trackEvent("pushcenter-hoponoffalarm-add-pressed");
            BaseFragment fragment = (SubscriptionsFragment) view;
            new Configurable.ConnectionSearchBuilder(fragment.appComponents).start(fragment.appComponents.getNavigator(), null, false);
        }

        /**
         * Edit opens the subscription linked to the reminder.
         */
        @Override
        public void onEditClicked(Reminder item) {
            ((SubscriptionsFragment) view).handler.post(() ->  ((SubscriptionsFragment) view).openLinkedSubscription(item));
        }

        @Override
        public void onDeleteClicked(Reminder item) {
            ((SubscriptionsFragment) view).handler.post(() ->  ((SubscriptionsFragment) view).showActionDialog(context.getString(R.string.haf_text_push_delete_reminder), item));
        }

        @Override
        public void onMessagesClicked(Reminder item) {
        }

        /**
         * Loads the reminder's connection behind a cancellable dialog. JourneyLoadCallback gets
         * null, so no timestamp is written, no broadcast is sent and the editor receives no
         * subscription.
         */
        @Override
        public void onDetailsClicked(Reminder reminder) {
            ConnectionLoader connectionLoader = new ConnectionLoader(context, reminder);
            ConnectionScreen connectionScreen = (ConnectionScreen) view;
            Context context = PushCenterPresenter.this.context;
            String string = context.getResources().getString(R.string.haf_push_load_connection);
            PushCenterPresenter.ProgressCancelListener progressCancelListener = new PushCenterPresenter.ProgressCancelListener(connectionLoader);
            connectionScreen.showLoadingDialog(context, string, progressCancelListener);
            connectionLoader.load(new PushCenterPresenter.JourneyLoadCallback(null));
        }

        @Override
        public void onAlternativesClicked(Reminder item) {

        }

        @Override
        public void onGroupChanged(PushGroup group) {
            PushCenterPresenter.clearOthers(PushCenterPresenter.this, group);

        }

        @Override
        public void onExpandedItemsChanged(List<PushItem> expandedItems) {
            ((SubscriptionsFragment) view).refreshChangedItems(expandedItems);
        }
    }

    /**
     * RSS callbacks. Add opens the news feed, details open the channel's news list, and delete
     * asks through showRegisterDialog; edit, messages and alternatives do nothing.
     */
    public class NewsAlarmListener implements PushGroup.GroupCallback<RssChannel> {

        @Override
        public void onAddClicked() {
            Webbug.trackEvent("pushcenter-newsalarm-add-pressed");
            BaseFragment fragment = (SubscriptionsFragment) view;
            NewsFeedFragment newsList = new NewsFeedFragment();
            fragment.appComponents.getNavigator().push(newsList, null, "news", 12);
        }

        @Override
        public void onEditClicked(RssChannel item) {

        }

        @Override
        public void onDeleteClicked(RssChannel item) {
            ((SubscriptionsFragment) view).handler.post(() ->  ((SubscriptionsFragment) view).showRegisterDialog(context.getString(R.string.haf_text_push_delete_abo), item));
        }

        @Override
        public void onMessagesClicked(RssChannel item) {
        }

        @Override
        public void onDetailsClicked(RssChannel item) {
            SubscriptionsFragment fragment = (SubscriptionsFragment) view;
            fragment.appComponents.getNavigator().navigateTo(new NewsListFragment(fragment.appComponents, fragment.screen, item), null, 7);
        }

        @Override
        public void onAlternativesClicked(RssChannel item) {

        }

        @Override
        public void onGroupChanged(PushGroup group) {
            // clearOthers skips rssList, so expanding an RSS channel collapses every other group,
            // while expanding another group leaves RSS as it is.
            PushCenterPresenter.clearOthers(PushCenterPresenter.this, group);
        }

        @Override
        public void onExpandedItemsChanged(List<PushItem> expandedItems) {
            ((SubscriptionsFragment) view).refreshChangedItems(expandedItems);
        }
    }


    /**
     * Cancelling the loading dialog cancels the connection loader this listener was built with.
     */
    public class ProgressCancelListener implements DialogInterface.OnCancelListener {
        public final ConnectionLoader loader;

        public ProgressCancelListener(ConnectionLoader loader) {
            this.loader = loader;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            loader.cancel();
        }
    }

    /**
     * Shared by subscription and reminder loads; alarm is null for reminders.
     */
    public class JourneyLoadCallback implements ConnectionLoader.LoadingCallback {
        public PushSubscription alarm;

        public JourneyLoadCallback(PushSubscription alarm) {
            this.alarm = alarm;
        }

        /**
         * Uses the alarm given at construction, not loadedAlarm. The progress is hidden before the
         * editor is posted to the handler.
         */
        @Override
        public void onLoaded(Connection c, ConnectionList connectionList, app.connection.ConnectionLoader requestContext, PushSubscription loadedAlarm) {
            PushSubscription alarm = this.alarm;
            if (alarm != null) {
                alarm.setLastSent(PushStorage.updateTimestamp(registry.context, alarm.getId()));
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("de.talnolor.notification.NotificationAction.UPDATE_UI"));
            }
            ((ConnectionScreen) view).hideProgress();
            ((SubscriptionsFragment) view).handler.post(() ->  ((SubscriptionsFragment) view).openPushEditor(c, connectionList , requestContext, alarm));
        }

        /**
         * Hides the dialog and shows the load-failure message.
         */
        @Override
        public void onFailed() {
            ((ConnectionScreen) view).hideProgress();
            ((ConnectionScreen) view).showErrorMessage(context.getResources().getString(R.string.haf_push_load_failed));
        }
    }

    /**
     * Handles broadcasts that carry a sid extra. A matching RSS channel is refetched on a new
     * thread, since refreshAlarmById fetches synchronously; any other sid triggers a full refresh
     * without a spinner.
     */
    public class SidAlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String sid = intent.getStringExtra("sid");
            if (RssStore.hasChannelWithPushId(registry.context, sid)) {
                new Thread(() -> {
                    refreshAlarmById(sid);
                }).start();
            } else {
                refresh(false);
            }
        }
    }

    /**
     * Follows a push update started by runWithProgress. It is also the retry dialog's cancel
     * listener, so cancelling there aborts the request.
     */
    public class RequestProgressListener implements ProgressListener, DialogInterface.OnCancelListener {

        public final Cancellable callback;

        public RequestProgressListener(Cancellable callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess() {
            ((ConnectionScreen) view).hideProgress();
            // Success reloads the registry data in the background.
            refresh(false);
        }

        @Override
        public void onError(CharSequence message) {
            ((ConnectionScreen) view).hideProgress();
            ((ConnectionScreen) view).handler.post(() ->  ((ConnectionScreen) view).showMessage(message));
            // An error rebuilds the sections from the registry data already loaded, without
            // reloading it, on the caller's thread.
            reloadSections();
        }

        @Override
        public void onRetry() {
            ((ConnectionScreen) view).handler.post(() ->  ((ConnectionScreen) view).showRetryDialog(this));
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // callback may be null; the progress is hidden either way.
            if (callback != null) {
                callback.cancel();
            }
            ((ConnectionScreen) view).hideProgress();
        }
    }

    /**
     * Receives the snooze task's result; pause is the state requested in togglePause.
     */
    public class PauseToggleListener implements ProgressListener, DialogInterface.OnCancelListener {

        public final boolean pause;
        public final Cancellable callback;

        public PauseToggleListener(Cancellable callback, boolean pause) {
            this.pause = pause;
            this.callback = callback;
        }

        @Override
        public void onSuccess() {
            ((ConnectionScreen) view).hideProgress();
            // store the global pause flag
            synchronized (PushStorage.class) {
                // Writes GLOBAL_PAUSE as 1 or 0 into the push profile's preferences under the
                // PushStorage class lock; apply writes to disk asynchronously.
                Storage storage = AppUtils.getProfileByName("push");
                ((SharedPrefsStorage) storage).preferences.edit().putString("GLOBAL_PAUSE", pause ? "1" : "0").apply();
            }
            PushRegistrationHandler.getInstance();
            String userId = PushUtils.getDmUserId(registry.context);
            PushUser user = PushUtils.getUser(userId);
            if (user != null) {
                // The user record is enabled when not paused; a missing user is skipped.
                user.setEnabled(!pause);
                PushUtils.saveUser(userId, user);
            }
            // paused reminders are unscheduled, resumed ones scheduled again
            ReminderManager manager = ReminderManager.getInstance(registry.context);
            // Pausing unschedules each reminder and removes its alarm under the manager's lock;
            // resuming schedules each one again.
            for (Reminder reminder : manager.getAllReminders()) {
                if (pause) {
                    synchronized (manager) {
                        ReminderStorage.unschedule(manager.context, reminder.id);
                        PushUtils.removeReminderAlarm(manager.context, reminder.id);
                    }
                } else {
                    manager.schedule(reminder);
                }
            }
            // Posts the registry's value, so togglePause starts no new task unless the requested
            // value still differs from it.
            pauseState.postValue(registry.isGlobalPaused());

        }

        @Override
        public void onError(CharSequence message) {
            ((ConnectionScreen) view).hideProgress();
            ((ConnectionScreen) view).handler.post(() ->  ((ConnectionScreen) view).showMessage(message));
            // On error the registry's value is posted, so the toggle shows the state still in
            // effect.
            pauseState.postValue(registry.isGlobalPaused());
        }

        @Override
        public void onRetry() {
            ((ConnectionScreen) view).handler.post(() ->  ((ConnectionScreen) view).showRetryDialog(this));

        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (callback != null) {
                callback.cancel();
            }
            ((ConnectionScreen) view).hideProgress();
        }
    }

    /**
     * Has no methods; the presenter casts view to SubscriptionsFragment or ConnectionScreen for
     * every UI call.
     */
    public interface PushCenterView {

    }


}
