/*
 * Turns a push payload into a subscription check and, when that check passes, into a server call
 * whose callback receives this handler and the message. onMessage wraps the raw data in an
 * HciPushMessage or PlainPushMessage depending on configuration. It then routes the message to
 * processCloudSubscription when channel management is enabled, or to processSubscription
 * otherwise. Those methods either report failure to the listener straight away, or start work
 * whose callbacks are built with this handler and the message. showNotification is static and
 * takes the handler explicitly, using its context and listener to mark RSS channels, post or
 * refresh the notification, and report success.
 */
package de.talnolor.notification.messaging;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import app.rss.storage.RssStore;
import app.rss.database.RssDatabaseHelper;
import app.core.overlay.OverlayHelper;
import app.core.push.message.HciPushMessage;
import app.core.push.message.PlainPushMessage;
import app.core.push.message.PushMessage;
import app.core.push.message.SyncCallback;
import app.core.push.message.UnregisterCallback;
import app.push3.PushStorage;
import app.push2.PushSyncManager;
import app.push2.PushUnregisterTask;
import app.net.http.PushUtils;
import app.net.http.HttpRequester;

import de.talnolor.app.MainConfig;
import de.talnolor.common.R;
import de.talnolor.notification.registration.PushRegistrationHandler;

import androidx.core.app.NotificationCompat.BigTextStyle;
import androidx.core.app.NotificationCompat.Builder;

import java.util.Map;

/**
 * Entry point for push processing. Process received messages and call listener on success/error.
 */
public final class PushMessageHandler {

    /**
     * Used for database access, system services, stored push data and HTTP requesters;
     * showNotification reads it through the handler argument rather than this.
     */
    public Context context;

    /**
     * Gets onError for disabled, unsupported, unsubscribed or failing pushes. It gets onSuccess
     * once showNotification finishes either of its two paths.
     */
    public PushMessageProcessingListener listener;

    public PushMessageHandler(Context context, PushMessageProcessingListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Show notification with given PushMessage.
     *
     * @param handler handler that received the push
     * @param message push
     * @param broadcast broadcast sent after the notification is shown
     */
    public static void showNotification(PushMessageHandler handler, PushMessage message, Intent broadcast) {

        // rss alert handling
        if (message.type == 1) {
            Context context = handler.context;
            // Sets hasUnread only on rsschannels rows whose pushId equals this push id; with no
            // matching row the update changes nothing. This runs before the already-shown check,
            // so a repeated push still marks the channel.
            String id = message.getPushId();
            ContentValues values = new ContentValues();
            values.put("hasUnread", Boolean.TRUE);
            SQLiteDatabase database = RssDatabaseHelper.getInstance(context).getWritableDatabase();
            database.update("rsschannels", values, "pushId=?", new String[]{id});
        }

        // notifications which are already shown will not be shown again, only the view will be updated
        if (PushStorage.isNotificationShown(handler.context, message.getPushId())) {
            // An already shown notification is not posted again. Open views get this update
            // broadcast with the push id as "sid", and the given broadcast is not sent on this path.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(handler.context).sendBroadcast(new Intent("de.talnolor.notification.NotificationAction.UPDATE_DATA").putExtra("sid", message.getPushId()));
        } else {

            // A missing title falls back to the app name; the text gets no fallback and is passed
            // on as is.
            String title = message.getTitle();
            if (title == null) {
                title = handler.context.getString(R.string.haf_app_name);
            }

            Builder builder = new Builder(handler.context, "de.talnolor.android.basis.notification.standardchannel");

            // The defaults value 4 is chosen only when the FORCE_CLOUD_LOGIN setting is true and
            // the data entry under KEY_FORCE_LOGIN is exactly "1"; otherwise it is 7. A missing
            // entry yields null, and "1".equals(null) is false.
            builder.setDefaults(MainConfig.instance2.getBoolean("FORCE_CLOUD_LOGIN", false) && "1".equals(message.data.get(PushMessage.KEY_FORCE_LOGIN)) ? 4 : 7);

            builder.setContentTitle(title);
            builder.setContentText(message.getText());
            builder.setSmallIcon(R.drawable.haf_push_info_icon);
            builder.setCategory("alarm");
            builder.setAutoCancel(true);

            // The same text is set as big text, so a long message can be expanded in full instead
            // of being cut to one line.
            final BigTextStyle style = new BigTextStyle();
            style.bigText(message.getText());
            builder.setStyle(style);

            Context context = handler.context;
            int notificationId = message.notificationId;
            PendingIntent pendingIntent;

            // An explicit intent by class name carries the message action plus the push id as
            // "sid", which the opened screen can read.
            Intent intent = new Intent();
            intent.setClassName(handler.context, "de.talnolor.main.TalnolorApp");
            intent.setAction(message.getAction());
            intent.putExtra("sid", message.getPushId());
            // Using notificationId as the request code with FLAG_UPDATE_CURRENT gives each
            // notification id its own PendingIntent. Posting again with the same id reuses it and
            // replaces its extras.
            pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            builder.setContentIntent(pendingIntent);

            // The button reuses the content PendingIntent, so tapping the button or the body opens
            // the same screen.
            builder.addAction(0, handler.context.getString(R.string.haf_push_notification_show), pendingIntent);

            // Only type 3 gets a pause button. PushNotificationService handles
            // PAUSE_NOTIFICATION_TODAY by cancelling the notification whose id is "sid" parsed as
            // an integer, then starting a snooze task.
            if (message.type == 3) {
                PendingIntent pausePendingIntent;

                final Intent pause = new Intent();
                pause.setClassName(handler.context, "de.talnolor.notification.service.PushNotificationService");
                pause.setAction("de.talnolor.notification.NotificationAction.PAUSE_NOTIFICATION_TODAY");
                pause.putExtra("sid", message.getPushId());
                // It shares the request code with the content intent, but getService and
                // getActivity produce separate PendingIntents, so neither replaces the other.
                pausePendingIntent = PendingIntent.getService(handler.context, notificationId, pause, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                builder.addAction(0, handler.context.getString(R.string.haf_push_notification_pause_today), pausePendingIntent);
            }

            NotificationManager nm = (NotificationManager) handler.context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notifying with an id already in use replaces that notification. The caller's
            // broadcast goes out only after posting.
            nm.notify(message.notificationId, builder.build());
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(handler.context).sendBroadcast(broadcast);
        }

        handler.listener.onSuccess();
    }

    /**
     * Process given push message if it matches an existing subscription.
     *
     * @param message push
     */
    public final void processSubscription(final PushMessage message) {

        // Type 1 needs a stored RSS channel with this push id, type 2 is always accepted, and
        // types 0, 3, 4 and 5 need a PushStorage entry. Any other type stays false and is rejected
        // below.
        boolean subscriptionExists = false;
        if (message.type == 1) {
            subscriptionExists = RssStore.hasChannelWithPushId(context, message.getPushId());
        } else if (message.type == 2) {
            subscriptionExists = true;
        } else if (message.type == 0
                || message.type == 3
                || message.type == 4
                || message.type == 5
        ) {
            subscriptionExists = PushStorage.isStored(context, message.getPushId());
        }

        if (subscriptionExists) {

            // The task runs on a new thread and the listener is not called here, so reporting the
            // outcome is left to the UnregisterCallback holding this handler and message.
            PushSyncManager client = PushUtils.createPushClient(context, new HttpRequester(context));

            String id = message.getPushId();
            Runnable task = new PushUnregisterTask(client, new UnregisterCallback(this, message), id);
            new Thread(task).start();

        } else if (MainConfig.instance2.isPushHciEnabled()) {

            // fail if no existing subscription when using HCI-based subscription registration

            message.getPushId();
            // With HCI-based registration, a push without a stored subscription is rejected
            // without contacting the server.
            listener.onError();

        } else {

            // delete subscription for messages not using HCI-based registration

            if (message.type == 0
                    || message.type == 3
                    || message.type == 4
                    || message.type == 5) {

                // disable notifications
                try {
                    // Maps the push type to the unsubscribe action: 0→2, 3→3, 4→4, 5→1. The
                    // initial -1 never reaches the call because the enclosing condition admits
                    // only these four types.
                    int action = -1;
                    if (message.type == 0) {
                        action = 2;
                    } else if (message.type == 3) {
                        action = 3;
                    } else if (message.type == 4) {
                        action = 4;
                    } else if (message.type == 5) {
                        action = 1;
                    }

                    // Runs on the calling thread, with the device UUID taken from the user id the
                    // registration handler stores.
                    PushUtils.unsubscribe(context, new HttpRequester(context),
                            PushRegistrationHandler.getInstance().getDeviceUuid(context), message.getPushId(), action);
                } catch (Exception e) {
                    // the push is rejected below in any case
                }

            } else if (message.type == 1) {

                // disable rss feed
                try {
                    PushUtils.deleteFeed(context, new HttpRequester(context), PushRegistrationHandler.getInstance().getDeviceUuid(context), message.getPushId());
                } catch (Exception e) {
                    // the push is rejected below in any case
                }
            }

            message.getPushId();
            // The push is rejected after any cleanup attempt. A type outside 0, 1, 3, 4 and 5
            // reaches this point with no server call at all.
            listener.onError();
        }
    }

    /**
     * Each supported type is checked together with its feature setting, and the matching branches
     * are empty so that control falls through to the sync. A supported type whose setting is off
     * is rejected exactly like an unknown type.
     */
    public final void processCloudSubscription(final PushMessage message) {

        // each message type is only handled if its push feature is enabled
        if (message.type == 0 && MainConfig.instance2.hasPushFlag(1)) {

        } else if (message.type == 1 && MainConfig.instance2.hasPushFlag(16)) {

        } else if (message.type == 2 && MainConfig.instance2.isLinePushEnabled()) {

        } else if (message.type == 3 && MainConfig.instance2.hasPushFlag(2)) {

        } else if (message.type == 4 && MainConfig.instance2.hasPushFlag(8)) {

        } else if (message.type == 5 && MainConfig.instance2.hasPushFlag(4)) {

        } else {

            // type is not supported

            String.format("Subscription type %s not supported. Subscription id: %s", message.type, message.getPushId());
            listener.onError();

            return;
        }

        // sync channels
        PushSyncManager client = PushUtils.createPushClient(context, new HttpRequester(context));
        // The listener is not called here; the SyncCallback built with this handler and message
        // receives the sync outcome.
        client.syncPush(new SyncCallback(this, message), true);
    }

    /**
     * Entry point for push handling.
     *
     * @param data Data received via push service.
     */
    public void onMessage(final Map<String, String> data) {

        final String message = "Message received: " + data;

        // The overlay helper is notified before the push-enabled check, so it sees every incoming
        // payload even when push is disabled.
        OverlayHelper.firebaseHelper.onFirebaseMessageReceived(context, data);

        // With push disabled, the payload is rejected without being parsed.
        if (!MainConfig.instance2.isPushEnabled()) {

            // push is disabled
            listener.onError();
            return;
        }

        try {
            final PushMessage push;

            // create push message
            if (MainConfig.instance2.isPushHciEnabled()) {
                // A failure while building the message object is caught below and reported as
                // onError.
                push = new HciPushMessage(context, data);
            } else {
                push = new PlainPushMessage(context, data);
            }

            // process push message
            if (MainConfig.instance2.isPushChannelManagementEnabled()) {
                // The routing depends only on the channel-management setting, whatever the HCI
                // setting is.
                processCloudSubscription(push);
            } else {
                processSubscription(push);
            }
        } catch (Exception e) {
            // Only exceptions raised on this thread land here; failures on the thread started by
            // processSubscription do not reach this catch.
            e.getMessage();
            listener.onError();
        }
    }
}
