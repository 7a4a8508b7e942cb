/*
 * Handles the snooze button on alert notifications. It cancels the current notification and sets a
 * wake-up alarm four minutes ahead. The alarm re-sends the same action and extras to
 * ConnectionAlertNotificationReceiver, then a toast shows the snooze length.
 */
package de.talnolor.notification.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.push.subscription.TalnolorDateTime;

import de.talnolor.common.R;

/**
 * Receiver handling button clicks in notifications (snooze).
 */
public class StopAlertSnoozeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getExtras must not be null; a missing ID key yields 0.
        int notificationId = intent.getExtras().getInt("de.talnolor.android.notification.extra.ID");
        mNotifyMgr.cancel(notificationId);

        int snoozeMinutes = 4;

        Intent reminderIntent = new Intent(context, ConnectionAlertNotificationReceiver.class);

        reminderIntent
                .setAction(intent.getAction())
                .putExtras(intent);

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Request code 0 with FLAG_UPDATE_CURRENT: extras don't count in PendingIntent identity,
        // so a later snooze with the same action reuses it and replaces the earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, reminderIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Four minutes is 4 × 60 × 1000 = 240000 ms added to the local time from TalnolorDateTime.
        long timeMillis = new TalnolorDateTime().getLocalMillis() + (long) snoozeMinutes * 60 * 1000;
        alarmMgr.set(AlarmManager.RTC_WAKEUP, timeMillis, pendingIntent);

        Toast.makeText(
                context,
                context.getString(R.string.haf_notification_snooze_for, snoozeMinutes),
                Toast.LENGTH_SHORT
        ).show();
    }
}
