/*
 * Shows a yes/no dialog asking whether crash logs may be sent, and records the answer through the
 * owning task's crash reporting helper. The task is completed from the dismiss listener, so both
 * answer buttons and any other way of closing the dialog end the task.
 */
package app.startup.tasks;

import android.app.Activity;
import android.content.DialogInterface;

import de.talnolor.common.R;

import androidx.appcompat.app.AlertDialog;

public class CrashlogsDialogRunnable implements Runnable {

    public final Activity activity;
    public final CrashlyticsTask task;

    public CrashlogsDialogRunnable(CrashlyticsTask task, Activity activity) {
        this.task = task;
        this.activity = activity;
    }

    @Override
    public void run() {
        // No dialog is shown on a finishing activity; the task completes without it.
        if (activity.isFinishing()) {
            task.complete();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.haf_settings_crashlogs);
        builder.setMessage(R.string.haf_settings_crashlogs_text);
        builder.setPositiveButton(de.talnolor.android.R.string.haf_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Yes enables reporting. The click handler runs before the dismiss listener, so
                // the state is applied before it gets locked.
                task.crashlyticsUtils.applyState(activity, true);
            }
        });
        builder.setNegativeButton(de.talnolor.android.R.string.haf_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                task.crashlyticsUtils.applyState(activity, false);
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Locking happens on every dismissal, even one without an answer. CrashlyticsTask
                // therefore skips the dialog on later runs unless it is in report-only mode.
                task.crashlyticsUtils.setLocked(true);
                task.complete();
            }
        });
        builder.show();

    }
}
