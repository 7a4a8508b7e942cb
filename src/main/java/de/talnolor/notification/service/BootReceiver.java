/*
 * Restores scheduled work after the device boots. If detail reminders are enabled and push is not
 * globally paused, every stored reminder is scheduled again. If navigation is enabled, a reminder
 * is built from the first favorite connection and scheduled, and the navigation service is started
 * if navigation is in progress.
 */
package de.talnolor.notification.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppConfig;
import app.push.subscription.Connection;
import app.data.location.FavoriteConnectionList;
import app.data.location.CacheRegistry;
import app.storage.SharedPrefsStorage;
import app.pushservice.reminder.Reminder;
import app.pushservice.manager.ReminderManager;
import app.push3.PushStorage;
import app.util.AppUtils;

import de.talnolor.navigation.NavigationService;

import java.util.ArrayList;

/**
 * Broadcast receiver that is called on boot, re-activates saved reminders
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Other broadcast actions delivered to this receiver are ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            if (AppConfig.instance.isDetailsRemindersEnabled()) {
                ReminderManager reminderManager = ReminderManager.getInstance(context);
                new ArrayList<>();
                new ArrayList<>();
                new ArrayList<>();
                new ArrayList<>();
                // reminders are only restored while push notifications are not paused globally
                boolean paused;
                // Read under the PushStorage class lock. Only an exact "1" means paused; a missing
                // value means not paused.
                synchronized (PushStorage.class) {
                    // The cast assumes the "push" profile is backed by SharedPrefsStorage; a
                    // different storage type would throw ClassCastException.
                    paused = "1".equals(((SharedPrefsStorage) AppUtils.getProfileByName("push")).prefs.getString("GLOBAL_PAUSE", null));
                }
                if (!paused) {
                    // Scheduling goes through the manager, so each reminder keeps whatever time it
                    // already stores.
                    for (Reminder reminder : reminderManager.getAll()) {
                        reminderManager.schedule(reminder);
                    }
                }
            }
            if (AppConfig.instance.isNavigationEnabled()) {
                ReminderManager reminderManager = ReminderManager.getInstance(context);
                Connection currentNavigationState = null;
                // With no first favorite, null is passed to createForConnection; only a non-null
                // result is scheduled.
                FavoriteConnectionList favoriteConnection = CacheRegistry.getFavorites();
                if (favoriteConnection.getFirst() != null) {
                    currentNavigationState = favoriteConnection.getFirst().getValue();
                }
                Reminder reminder = reminderManager.createForConnection(currentNavigationState);
                if (reminder != null) {
                    reminderManager.schedule(reminder);
                }
                // Uses the application context, which outlives this short-lived receiver call.
                NavigationService.startIfNavigating(context.getApplicationContext());
            }
        }
    }
}
