/*
 * Shows the rate-the-app dialog for RatingReminderTask and stores the user's choice. No turns
 * prompts off. Remind keeps them on and schedules the next prompt. Yes opens the store page and
 * turns prompts off. The task is completed only in the dismiss listener, so every way of closing
 * the dialog ends the task.
 */
package app.startup.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;

import app.push.subscription.TalnolorDateTime;
import app.core.AppConfig;
import de.talnolor.app.MainConfig;
import app.store.PlatformKitLoader;

import de.talnolor.common.R;

import androidx.appcompat.app.AlertDialog;

public class RateAppDialogRunnable implements Runnable {
    public final RatingReminderTask task;

    public RateAppDialogRunnable(RatingReminderTask task) {
        this.task = task;
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void run() {
        final Activity activity = task.getActivity();
        // Without an activity nothing is shown, and the task completes here.
        if (activity == null) {
            task.complete();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Both the title and the message insert the app name into a format string.
        builder.setTitle(activity.getString(R.string.haf_rate_app_title, activity.getString(de.talnolor.android.R.string.haf_app_name)));
        String message = activity.getString(R.string.haf_rate_app_message, activity.getString(de.talnolor.android.R.string.haf_app_name));
        builder.setMessage(message);
        builder.setNegativeButton(R.string.haf_rate_app_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The activity may be gone by the time of the click; in that case no rating state
                // is written.
                if (task.getActivity() != null) {
                    RatingReminderTask.setRatingState(task, false, null);
                }
                // Dismissing fires the dismiss listener below, which completes the task.
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(R.string.haf_rate_app_remind, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The next prompt date is today's day count plus a configured offset, which is
                // stored as a string. A missing or unparsable value keeps an offset of zero. For
                // example, day count 15000 with offset "7" gives fromDays(15007).
                int days = new TalnolorDateTime().daysSince1980();
                MainConfig config = AppConfig.instance2;
                int daysLater = 0;
                if (config.preferences.values.containsKey("SHOW_RATING_REMINDER_DAYS_LATER")) {
                    String value = config.preferences.getString("SHOW_RATING_REMINDER_DAYS_LATER", null);
                    try {
                        daysLater = Integer.parseInt(value);
                    } catch (Exception e) {
                        // keep the default of zero days
                    }
                }
                TalnolorDateTime dateTime = TalnolorDateTime.fromDays(days + daysLater);
                RatingReminderTask.setRatingState(task, true, dateTime);
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.haf_rate_app_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Activity activity = task.getActivity();

                if (activity != null) {
                    // The store is opened for this app's own package name.
                    PlatformKitLoader.platformKit.openStoreForApp(activity, activity.getPackageName(), true, 0);
                }

                // Prompts are turned off even when no activity was available to open the store.
                RatingReminderTask.setRatingState(task, false, null);
                dialog.dismiss();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                task.complete();
            }
        });
        builder.show();
    }
}
