/*
 * Performs push-related upkeep at startup, completing the task first so none of this work holds it
 * open. When the config reports push support, it may refresh the server registration, sync
 * subscriptions and prune expired reminders. It also registers a lifecycle observer and records
 * the user and registration IDs in a debug preferences file. Every part after the flag check needs
 * an activity.
 */
package app.startup.tasks;

import android.app.Activity;
import android.content.Context;

import app.push.subscription.TalnolorDateTime;
import app.push.subscription.PushUser;
import app.core.AppConfig;
import c.a.n.startup.StartupTask;
import c.a.n.startup.TaskCallback;
import c.a.n.startup.TaskType;
import app.net.http.HttpRequester;
import app.net.http.PushUtils;
import app.pushservice.manager.ReminderManager;
import app.pushservice.reminder.Reminder;
import app.push3.PushStorage;

import de.talnolor.android.R;
import de.talnolor.notification.registration.PushRegistrationHandler;
import de.talnolor.ui.notification.viewmodel.PushUpdateListener;

public class PushRegistrationTask extends StartupTask {

    /**
     * Read from config when the task is created. When true, it forces a registration update even
     * if the device is already registered.
     */
    public final boolean forceRegistrationUpdate = AppConfig.instance2.getBoolean("PUSH_FORCE_REGISTRATION_UPDATE_ON_START", false);

    public final boolean fromRestart;

    public PushRegistrationTask(TaskCallback callback, boolean fromRestart) {
        super(TaskType.NORMAL, callback);
        this.fromRestart = fromRestart;
    }

    public static void registerPushUpdateListener(androidx.appcompat.app.AppCompatActivity componentHolder) {
        componentHolder.getLifecycle().addObserver(new PushUpdateListener(componentHolder.getApplicationContext()));
    }

    @Override
    public void run() {
        complete();
        // All push work below is skipped when the config reports no push flag for this mask.
        if (!AppConfig.instance2.hasPushFlag(Integer.MAX_VALUE)) {
            return;
        }
        androidx.appcompat.app.AppCompatActivity componentHolder = getActivity();
        if (componentHolder != null) {
            // An update is due when the device is not registered on the server, the task follows a
            // restart, or the config forces it. Otherwise only a language change can trigger it.
            boolean doUpdate = !PushRegistrationHandler.getInstance().isRegisteredOnServer(componentHolder) || fromRestart || forceRegistrationUpdate;
            if (!doUpdate) {
                // Notifications: Update server if language has changed
                Activity activity = getActivity();
                boolean languageHasChanged = false;
                if (activity != null) {
                    PushUser user = PushUtils.getUser(PushUtils.getDmUserId(activity));
                    // The language counts as changed only when a stored user with a language
                    // exists and that language differs from the app's language key. No user, or no
                    // stored language, means no update.
                    languageHasChanged = user != null && user.getLanguage() != null
                            && !user.getLanguage().equals(activity.getString(R.string.haf_config_language_key2));
                }
                doUpdate = languageHasChanged;
            }

            if (doUpdate) {
                PushRegistrationHandler.getInstance().updateServerRegistration(componentHolder, false);
            }
        }

        if (componentHolder != null && AppConfig.instance2.getBoolean("PUSH_UPDATE_SUBSCRIPTIONS_ON_START", false)) {
            Context context = componentHolder.getApplicationContext();
            if (!PushStorage.getIds(context).isEmpty()) {
                // Subscriptions are synced only when at least one push ID is stored, and the
                // result is reported to a callback bound to this task.
                PushUtils.createPushClient(context, new HttpRequester(context)).syncPush(new UiUpdateCallback(this), false);
            }
        }

        if (componentHolder != null && AppConfig.instance2.isDetailsRemindersEnabled()) {
            for (Reminder reminder : ReminderManager.getInstance(componentHolder.getApplicationContext()).getReminders()) {
                int hour = reminder.connection.getDate().daysSince1980();
                int minute = reminder.connection.getDepartureStop().getDepartureTime();
                int remindersToKeepInMinutes = AppConfig.instance2.preferences.getInt("REMINDER_REMOVE_MAX_TIME", 120);

                // A reminder is removed once the current time is more than the configured number
                // of minutes past the time built from its connection. With the default of 120
                // minutes, the limit is 120 * 1000 * 60 = 7,200,000 ms.
                if (new TalnolorDateTime().getMillis() - TalnolorDateTime.ofHourMinute(hour, minute).getMillis() > remindersToKeepInMinutes * 1000 * 60) {
                    ReminderManager.getInstance(componentHolder.getApplicationContext()).remove(reminder);
                }
            }
        }

        if (componentHolder != null) {
            // Lifecycle observers must be added on the main thread, so the registration is posted
            // to the UI thread.
            componentHolder.runOnUiThread(() -> registerPushUpdateListener(componentHolder));

            // update runtime info
            componentHolder.getSharedPreferences("haf_debug_runtime_info_PUSH", Context.MODE_PRIVATE)
                    .edit()
                    .putString("UserId", PushUtils.getDmUserId(componentHolder))
                    .putString("RegistrationId", PushRegistrationHandler.getInstance().getRegistrationId(componentHolder))
                    .apply();
        }
    }
}
