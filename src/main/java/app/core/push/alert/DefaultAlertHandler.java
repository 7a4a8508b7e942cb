package app.core.push.alert;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import de.talnolor.common.R;
import de.talnolor.notification.service.StopAlertSnoozeReceiver;

/**
 * Shows the notification of a connection alert whose alarm went off. The alarm's intent carries
 * the texts, the alert's id and the connection's reconstruction key; tapping the notification
 * opens the app on that connection, its snooze button shows it again a few minutes later.
 */
public class DefaultAlertHandler {

    public static final String EXTRA_ID = "de.talnolor.android.notification.extra.ID";
    public static final String EXTRA_TITLE = "de.talnolor.android.notification.extra.TITLE";
    public static final String EXTRA_TEXT = "de.talnolor.android.notification.extra.TEXT";
    public static final String EXTRA_TEXT_LONG = "de.talnolor.android.notification.extra.TEXT_LONG";
    public static final String EXTRA_RECONSTRUCTION_KEY = "de.talnolor.android.notification.extra.RECONSTRUCTION_KEY";
    public static final String EXTRA_CONNECTION_CHECKSUM = "de.talnolor.android.notification.extra.CONNECTION_CHECKSUM";

    /** Action of the intent that opens the app on the alert's connection. */
    public static final String ACTION_SHOW_ALERT = "de.talnolor.notification.NotificationAction.SHOW_CONNECTION_ALERT";

    public static final String CHANNEL_ID = "de.talnolor.android.basis.notification.standardchannel";

    public void handle(Context context, Intent intent) {
        int id = intent.getIntExtra(EXTRA_ID, 0);
        String title = intent.getStringExtra(EXTRA_TITLE);
        if (title == null) {
            title = context.getString(R.string.haf_app_name);
        }
        String text = intent.getStringExtra(EXTRA_TEXT);
        String longText = intent.getStringExtra(EXTRA_TEXT_LONG);

        Intent open = new Intent(ACTION_SHOW_ALERT);
        open.setClassName(context, "de.talnolor.main.TalnolorApp");
        open.putExtra(EXTRA_RECONSTRUCTION_KEY, intent.getStringExtra(EXTRA_RECONSTRUCTION_KEY));
        open.putExtra(EXTRA_CONNECTION_CHECKSUM, intent.getStringExtra(EXTRA_CONNECTION_CHECKSUM));
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.haf_push_info_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(longText != null ? longText : text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setCategory(getCategory())
                .setPriority(getPriority());

        // the snooze button hands the alert to the snooze receiver, which fires it again in 4 minutes
        Intent snooze = new Intent(context, StopAlertSnoozeReceiver.class).setAction(intent.getAction()).putExtras(intent);
        builder.addAction(0, context.getString(R.string.haf_notification_snooze_for, 4),
                PendingIntent.getBroadcast(context, id, snooze, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
    }

    public String getCategory() {
        return NotificationCompat.CATEGORY_REMINDER;
    }

    public int getPriority() {
        return NotificationCompat.PRIORITY_DEFAULT;
    }
}
