/*
 * Receives alert broadcasts and hands the intent to a handler chosen from the ALERT_TYPE extra:
 * departure, arrival or default.
 */
package de.talnolor.notification.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.push.alert.ArrivalAlertHandler;
import app.core.push.alert.DefaultAlertHandler;
import app.core.push.alert.DepartureAlertHandler;
import app.pushservice.reminder.Reminder;

public class ConnectionAlertNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An absent or unknown type name stays DEFAULT, because valueOf throws and the exception
        // is swallowed. Ordinal 1 picks the departure handler, 2 the arrival handler, and any
        // other ordinal the default handler.
        Reminder.ReminderType alertType = Reminder.ReminderType.DEFAULT;
        String alertTypeString = intent.getStringExtra("de.talnolor.android.notification.extra.ALERT_TYPE");
        if (alertTypeString != null) {
            try {
                alertType = Reminder.ReminderType.valueOf(alertTypeString);
            } catch (IllegalArgumentException ignored) {
            }
        }
        // choose the alert handler by the position of the reminder type
        int ordinal = alertType.ordinal();
        (ordinal != 1
                ? ordinal != 2 ? new DefaultAlertHandler() : new ArrivalAlertHandler()
                : new DepartureAlertHandler()).handle(context, intent);
    }
}
