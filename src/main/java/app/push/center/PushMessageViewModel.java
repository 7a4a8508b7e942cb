/*
 * Loads the push subscription stored under connectionId from PushStorage and publishes its texts,
 * icon, status and message items through LiveData with postValue. refreshItems builds the full
 * list, while UpdateReceiver reacts to a broadcast carrying the same "sid" and swaps in only the
 * due items. loadConnection opens either a trip alarm with a recomputed time or a progress dialog
 * plus ConnectionLoader, depending on the subscription type, and item taps route back into it
 * through ItemActionHandler. The host is cast to PushMessageListScreen or ConnectionScreen and
 * their handlers run the screen calls, so it must be an instance of whichever type each path casts
 * to.
 */
package app.push.center;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import app.pushservice.request.ConnectionLoader;
import app.core.AppConfig;
import app.connection.ConnectionRequest;
import app.push.subscription.Connection;
import app.push.subscription.ConnectionList;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.PushSubscription;
import app.push.reminder.ConnectionScreen;
import app.push.reminder.PushMessageListScreen;
import app.common.ProfileTitleProvider;
import app.common.livedata.CombinedLiveData;
import app.util.AppUtils;
import app.push3.PushStorage;

import de.talnolor.common.R;
import de.talnolor.ui.view.OptionDescriptionView;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the display state of a push subscription and its messages.
 */
public class PushMessageViewModel {
    public Context context;
    public String connectionId;
    public PresenterHost host;

    public MutableLiveData<String> alertMessage = new MutableLiveData<>();

    public MutableLiveData<Drawable> icon = new MutableLiveData<>();
    public MutableLiveData<CharSequence> summary = new MutableLiveData<>();
    public MutableLiveData<CharSequence> headline = new MutableLiveData<>();
    public MutableLiveData<CharSequence> timeInfo = new MutableLiveData<>();
    public MutableLiveData<CharSequence> priceText = new MutableLiveData<>();

    public MutableLiveData<CharSequence> optionsText = new MutableLiveData<>();
    public MutableLiveData<CharSequence> statusText = new MutableLiveData<>();
    public MutableLiveData<List<PushMessageItem>> items = new MutableLiveData<>();

    public MutableLiveData<Boolean> showDetailsButton = new MutableLiveData<>();
    public MutableLiveData<Boolean> showAlternativesButton = new MutableLiveData<>();
    /**
     * Derived from both button flags through CombinedLiveData.
     */
    public final LiveData<Boolean> buttonsVisible = new CombinedLiveData(showDetailsButton, showAlternativesButton);

    public PushMessageViewModel(Context context, String id, PresenterHost h) {
        this.context = context;
        this.connectionId = id;
        this.host = h;
    }

    /**
     * Not assigned in this class; whoever registers the receiver sets it.
     */
    public UpdateReceiver updateReceiver;

    public static Boolean hasText(CharSequence t) {
        // TextUtils.isEmpty treats null and a zero-length text alike, so null yields false.
        return !TextUtils.isEmpty(t);
    }

    public static Boolean hasSummary(CharSequence summary) {
        return !TextUtils.isEmpty(summary);
    }

    public static Boolean hasHeadline(CharSequence headline) {
        return !TextUtils.isEmpty(headline);
    }

    public static Boolean hasTimeInfo(CharSequence statusText) {
        return !TextUtils.isEmpty(statusText);
    }

    public void showConnection(ConnectionRequest request) {
        PushMessageListScreen activity = (PushMessageListScreen) host;
        // Opens the trip alarm without a subscription, only with the request handed back by the
        // save callback.
        activity.handler.post(() -> activity.openTripAlarm(null, request));
    }

    public interface PresenterHost {
    }

    public class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("sid");

            // Broadcasts for other subscriptions, or without a "sid" extra, are ignored.
            if (id != null && id.equals(connectionId)) {
                PushSubscription subscription = PushStorage.load(context, id);

                if (subscription != null) {
                    List<PushMessageItem> list = new ArrayList<>();

                    for (int i = 0; i < subscription.getTimeCount(); i++) {
                        TalnolorDateTime cti = subscription.getTimeAt(i);

                        // Only due entries become items here; non-due entries already in the list
                        // stay as they are.
                        if (subscription.isDueAt(i)) {
                            PushMessageItem item = new PushMessageItem(PushMessageViewModel.this.context).setImportant(true);

                            item.connectionPart = cti;
                            item.htmlText = subscription.getLabelText(PushMessageViewModel.this.context, i);
                            item.action = new PushMessageViewModel.ItemActionHandler(subscription, id);

                            // Inserting at the front reverses the order, but the list is sorted
                            // below anyway.
                            list.add(0, item);
                        }
                    }

                    // New items replace the important items of a copy of the list already shown,
                    // and the result is sorted again.
                    List<PushMessageItem> currentList = items.getValue();

                    // Working on a new ArrayList keeps the list currently held by the LiveData
                    // unchanged until the new one is posted.
                    currentList = currentList == null ? new ArrayList<>() : new ArrayList<>(currentList);

                    // Removing from the end keeps the remaining indices valid while items are
                    // deleted.
                    for (int i = currentList.size() - 1; i >= 0; i--) {
                        if (currentList.get(i).important) currentList.remove(i);
                    }

                    currentList.addAll(list);
                    Collections.sort(currentList);
                    items.postValue(currentList);

                    updateStatus(subscription.getLabel(), subscription.getDisplayTitle(),
                            subscription.getDisplayName(), AppUtils.getSubscriptionSummary(context, subscription));
                }
            }
        }
    }

    public void refreshNotification() {
        // The stored timestamp is updated before the broadcast so listeners reacting to the UI
        // update read the new value.
        PushStorage.updateTimestamp(context, connectionId);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("de.talnolor.notification.NotificationAction.UPDATE_UI"));
    }

    public void subscribeConnection() {
        PushSubscription subscription = PushStorage.load(context, connectionId);

        if (subscription != null) {
            // After saving, showConnection is called back with the request to open.
            AppUtils.saveSubscription(context, subscription, this::showConnection);
        }
    }

    public void loadConnection() {
        PushSubscription subscription = PushStorage.load(context, connectionId);

        // Type 3 is an interval subscription, type 2 a single connection.
        if (subscription != null && subscription.getType() == 3) {
            ConnectionRequest request = subscription.getRequest();
            // The request time is moved to the next time computed from now, so the opened alarm
            // starts at the upcoming occurrence rather than the stored one.
            request.setTime(subscription.computeNextTime(new TalnolorDateTime()), false);

            // The timestamp written to storage is also copied into this in-memory subscription,
            // which is the one passed to the screen.
            TalnolorDateTime timestamp = PushStorage.updateTimestamp(context, connectionId);
            subscription.setLastSent(timestamp);

            PushMessageListScreen activity = (PushMessageListScreen) host;
            activity.handler.post(() -> activity.openTripAlarm(subscription, request));
        } else if (subscription != null && subscription.getType() == 2) {
            ConnectionLoader loader = new ConnectionLoader(context, subscription);

            String message = context.getResources().getString(R.string.haf_push_load_connection);
            // Cancelling the progress dialog cancels the loader.
            DialogInterface.OnCancelListener listener = new CancelHandler(loader);
            ConnectionScreen activity = (ConnectionScreen) host;
            activity.handler.post(() -> activity.showProgress(context, message, listener));

            // The callback hides the progress dialog again on both success and failure.
            loader.setCallback(new ConnectionCallback());
        }
    }

    public final void updateStatus(String status) {
        // Reuses the current LiveData values; since postValue is delivered later on the main
        // thread, values posted but not yet delivered are not seen here.
        updateStatus(status, summary.getValue(), headline.getValue(), timeInfo.getValue());
    }

    private void updateStatus(String status, CharSequence summaryValue, CharSequence headlineValue, CharSequence timeValue) {
        // A null status or an unlisted code leaves text null, which clears the status text.
        String text = null;
        if (status != null) {
            switch (status) {
                case "NOT_MATCHING":
                    text = context.getString(R.string.haf_push_not_matching);
                    break;
                case "DEACTIVATED_BY_USER":
                    text = context.getString(R.string.haf_push_deactivated_by_user);
                    break;
                case "EXPIRED":
                    text = context.getString(R.string.haf_push_expired);
                    break;
                case "INVALID":
                    text = context.getString(R.string.haf_push_invalid);
                    break;
                case "SNOOZED_TODAY":
                    text = context.getString(R.string.haf_push_snoozed_today);
                    break;
                default:
                    text = null;
            }
        }
        statusText.postValue(text);

        // Every null part is replaced by an empty string so the formatted alert never contains the
        // word null.
        alertMessage.postValue(context.getString(de.talnolor.android.R.string.haf_descr_push_connection_alert,
                summaryValue != null ? summaryValue : "",
                headlineValue != null ? headlineValue : "",
                timeValue != null ? timeValue : "",
                text != null ? text : ""
        ));
    }

    public void refreshItems() {
        PushSubscription subscription = PushStorage.load(context, connectionId);

        if (subscription == null) {
            PushMessageListScreen activity = (PushMessageListScreen) host;
            // With nothing stored under this id the settings screen is opened instead of a list.
            activity.handler.post(activity::openSettings);
        } else {
            List<PushMessageItem> list = new ArrayList<>();

            for (int i = 0; i < subscription.getTimeCount(); i++) {
                TalnolorDateTime cti = subscription.getTimeAt(i);
                // Unlike the receiver, every entry of the subscription becomes an item here,
                // marked important only when due.
                boolean important = subscription.isDueAt(i);

                PushMessageItem item = new PushMessageItem(context);
                item.connectionPart = cti;
                item.htmlText = subscription.getLabelText(context, i);
                item.important = important;
                item.action = new ItemActionHandler(subscription, connectionId);

                list.add(item);
            }

            int res = subscription.getType() == 3
                    ? de.talnolor.android.R.drawable.haf_ic_push_interval
                    : de.talnolor.android.R.drawable.haf_ic_connection;

            icon.postValue(androidx.core.content.ContextCompat.getDrawable(context, res));
            summary.postValue(subscription.getDisplayTitle());
            headline.postValue(subscription.getDisplayName());
            timeInfo.postValue(AppUtils.getSubscriptionSummary(context, subscription));

            // Both stay null for non-interval types, so posting them clears texts left over from
            // an earlier interval subscription.
            CharSequence prices = null;
            CharSequence options = null;

            if (subscription.getType() == 3) {
                prices = AppUtils.getCheckedOptionNames(context, subscription);
                options = OptionDescriptionView.getDescription(
                        new ProfileTitleProvider(context, subscription.getRequest()),
                        context.getResources());
            }

            priceText.postValue(prices);
            optionsText.postValue(options);

            updateStatus(subscription.getLabel(), subscription.getDisplayTitle(),
                    subscription.getDisplayName(), AppUtils.getSubscriptionSummary(context, subscription));

            Collections.sort(list);
            items.postValue(list);

            // Details are offered for types 2 and 3 when the config flag is true or absent;
            // alternatives only for type 2 under the same rule.
            showDetailsButton.postValue(
                    (subscription.getType() == 2
                            || subscription.getType() == 3)
                            && AppConfig.instance.getBoolean("PUSH_MESSAGE_LIST_SHOW_DETAILS_BUTTON", true)
            );

            showAlternativesButton.postValue(
                    subscription.getType() == 2
                            && AppConfig.instance.getBoolean("PUSH_MESSAGE_LIST_SHOW_ALTERNATIVES_BUTTON", true)
            );
        }
    }

    /**
     * Keeps the loader so a cancelled dialog can stop the pending load.
     */
    public class CancelHandler implements DialogInterface.OnCancelListener {
        public final ConnectionLoader request;

        public CancelHandler(ConnectionLoader request) {
            this.request = request;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            request.cancel();
        }
    }

    /**
     * Both outcomes first hide the progress dialog that loadConnection showed for type 2.
     */
    public class ConnectionCallback implements ConnectionLoader.LoadingCallback {
        @Override
        public void onLoaded(Connection con, ConnectionList list, app.connection.ConnectionLoader params, PushSubscription si) {
            ((ConnectionScreen) host).hideProgress();

            PushMessageListScreen activity = (PushMessageListScreen) host;
            // The host is cast to PushMessageListScreen here after being used as ConnectionScreen
            // above, so it must be both.
            activity.handler.post(() -> activity.openConnectionAlarm(con, list, params));
        }

        @Override
        public void onFailed() {
            ((ConnectionScreen) host).hideProgress();
            ((ConnectionScreen) host).showError(context.getResources().getString(R.string.haf_push_load_failed));
        }

    }

    public class ItemActionHandler implements PushMessageItem.ActionCallback {
        /**
         * The arguments are not stored; a tap always acts on the view model's own connectionId.
         */
        public ItemActionHandler(PushSubscription subscription, String id) {
        }

        @Override
        public void onAction() {
            // Reloads the subscription from storage, so the tap uses its current stored state
            // rather than the one at item creation.
            loadConnection();
        }
    }

}
