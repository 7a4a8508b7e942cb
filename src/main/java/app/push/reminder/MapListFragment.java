package app.push.reminder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.pushservice.manager.ReminderManager;
import app.pushservice.reminder.Reminder;

/**
 * The OK button of the question whether to delete a reminder: deletes it (with its alarms) and has
 * the alert lists updated.
 */
public class MapListFragment implements DialogInterface.OnClickListener {
    public final SubscriptionsFragment fragment;
    public final Reminder reminder;

    public MapListFragment(SubscriptionsFragment fragment, Reminder reminder) {
        this.fragment = fragment;
        this.reminder = reminder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Context context = fragment.requireContext();
        ReminderManager.getInstance(context).delete(reminder);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("de.talnolor.notification.NotificationAction.UPDATE_UI"));
    }
}
