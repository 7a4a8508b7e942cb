/*
 * Decides at startup whether to show the rate-the-app dialog. It counts enabled starts in the
 * "rating" storage profile. It shows the dialog on the start whose count equals the configured
 * number, or once a stored reminder time has passed; in that case the dialog runnable completes
 * the task, otherwise the task completes here. setRatingState is how the dialog writes the user's
 * answer back to the same profile.
 */
package app.startup.tasks;

import app.util.AppUtils;
import app.push.subscription.TalnolorDateTime;
import app.core.AppConfig;
import de.talnolor.app.MainConfig;
import c.a.n.startup.StartupTask;
import c.a.n.startup.TaskCallback;
import c.a.n.startup.TaskType;
import app.storage.SharedPrefsStorage;
import app.storage.Storage;

public class RatingReminderTask extends StartupTask {
    /**
     * True means the check is still pending. The first run clears it, so later runs complete
     * immediately unless the flag is set back.
     */
    public static boolean shownThisSession = true;

    public RatingReminderTask(TaskCallback callback) {
        super(TaskType.SMART_REVIEW, callback);
    }

    /**
     * Writes enable as the string "true" or "false". The next reminder time is saved as ISO text,
     * or removed when null. The profile must be a SharedPrefsStorage, or the cast fails.
     */
    public static void setRatingState(RatingReminderTask task, boolean enable, TalnolorDateTime timeToShowNext) {
        Storage profile = AppUtils.getProfileByName("rating");
        String enabledValue = "" + enable;
        SharedPrefsStorage storage = (SharedPrefsStorage) profile;
        storage.prefs.edit().putString("enabled", enabledValue).apply();
        if (timeToShowNext == null) {
            storage.prefs.edit().remove("showNext").apply();
        } else {
            storage.prefs.edit().putString("showNext", timeToShowNext.formatIso()).apply();
        }
    }

    @Override
    public void run() {
        if (!shownThisSession) {
            complete();
            return;
        }
        shownThisSession = false;

        if (getActivity() != null) {
            Storage profile = AppUtils.getProfileByName("rating");
            MainConfig config = AppConfig.instance2;
            boolean enabled;
            // The config default comes from SHOW_RATING_REMINDER_STARTS: a positive number enables
            // prompts, while a missing, zero, negative or non-numeric value disables them.
            if (config.preferences.values.containsKey("SHOW_RATING_REMINDER_STARTS")) {
                String value = config.preferences.getString("SHOW_RATING_REMINDER_STARTS", null);
                try {
                    enabled = Integer.parseInt(value) > 0;
                } catch (Exception e) {
                    enabled = false;
                }
            } else {
                enabled = false;
            }

            SharedPrefsStorage storage = (SharedPrefsStorage) profile;
            boolean showDialog;
            // A stored enabled value overrides the config default, so after No or Yes the prompt
            // stays off even if the config enables it.
            if (storage.prefs.contains("enabled") ? Boolean.parseBoolean(storage.prefs.getString("enabled", null)) : enabled) {
                String startsValue = storage.prefs.getString("numberofstarts", null);
                // The count is incremented and saved only on enabled runs; a missing count starts
                // at zero, so the first counted start is 1.
                int starts = (startsValue != null ? Integer.parseInt(startsValue) : 0) + 1;
                storage.prefs.edit().putString("numberofstarts", "" + starts).apply();
                TalnolorDateTime showNext = null;

                if (storage.prefs.contains("showNext")) {
                    showNext = TalnolorDateTime.parseIso(storage.prefs.getString("showNext", null));
                }

                int startsToShow;
                if (config.preferences.values.containsKey("SHOW_RATING_REMINDER_STARTS")) {
                    String value = config.preferences.getString("SHOW_RATING_REMINDER_STARTS", null);
                    try {
                        startsToShow = Integer.parseInt(value);
                    } catch (Exception e) {
                        startsToShow = 0;
                    }
                } else {
                    startsToShow = 0;
                }

                // Only an exact match triggers, so with a setting of 5 the dialog appears on the
                // fifth counted start and not later. A setting of 0 never matches, because the
                // count is at least 1.
                boolean showPopupAtStart = starts == startsToShow;

                // A saved reminder time that lies in the past also triggers the dialog.
                showDialog = showPopupAtStart || (showNext != null && showNext.getMillis() < new TalnolorDateTime().getMillis());
            } else {
                showDialog = false;
            }

            if (showDialog) {
                // Returning without completing hands completion to the dialog's dismiss listener.
                app.common.AppUtils.runOnMainThread(new RateAppDialogRunnable(this));
                return;
            }
        }

        complete();
    }
}
