/*
 * Shows a storage-permission prompt for an UpdateRestartTask and routes each answer back into that
 * task. OK re-runs the task's permission check. Cancel ends the task, handing on to ShutdownTask
 * in offline search mode. The settings button opens the app settings and queues the prompt again.
 * All dialog work happens in run(), which callers post to the main thread.
 */
package app.startup.tasks;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.common.AppUtils;
import app.core.AppConfig;

import de.talnolor.app.MainConfig;
import de.talnolor.common.R;

public class ExternalStoragePermissionDialog implements Runnable {
    public final UpdateRestartTask task;

    public ExternalStoragePermissionDialog(UpdateRestartTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        final Activity activity = task.getActivity();
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Not cancelable, so back or outside touches cannot close it; the task only moves on
            // through one of the three buttons.
            builder.setCancelable(false);
            builder.setMessage(R.string.haf_permission_external_storage_plandata_dialog);
            builder.setPositiveButton(de.talnolor.android.R.string.haf_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // If permission is still missing, ensureStoragePermission posts a new instance
                    // of this dialog.
                    task.ensureStoragePermission();
                }
            });
            builder.setNegativeButton(R.string.haf_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (AppConfig.instance.getSearchMethod() == MainConfig.SearchMethod.OFFLINE) {
                        task.complete(ShutdownTask.INSTANCE);
                    } else {
                        task.complete();
                    }
                }
            });
            builder.setNeutralButton(R.string.haf_permission_external_storage_snackbar_action, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    AppUtils.openAppSettings(activity);
                    // The clicked button closes this dialog, so a fresh instance is queued to keep
                    // the prompt up after the settings screen opens.
                    AppUtils.runOnMainThread(new ExternalStoragePermissionDialog(task));
                }
            });
            builder.show();
        }
    }
}
