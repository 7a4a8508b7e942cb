/*
 * Builds a ConfirmDialog on the main thread from the given title and message resources and
 * completes from the answer. Yes starts the updater activity in this package and shuts the app
 * down. No shuts down in offline search mode and otherwise lets startup continue.
 */
package app.startup.tasks;

import android.app.Activity;
import android.content.Intent;

import app.common.AppUtils;
import app.core.AppConfig;
import app.datetime.ConfirmDialog;
import app.push.StateListener;
import c.a.n.startup.StartupTask;
import c.a.n.startup.TaskCallback;
import c.a.n.startup.TaskType;

import de.talnolor.app.MainConfig;

public class UpdateDialogTask extends StartupTask {
    public int titleRes;
    public int messageRes;

    public UpdateDialogTask(TaskCallback callback, int titleRes, int messageRes) {
        super(TaskType.NORMAL, callback);
        this.titleRes = titleRes;
        this.messageRes = messageRes;
    }

    @Override
    public void run() {
        final Activity activity = getActivity();
        if (activity != null) {
            final StateListener listener = new StateListener() {
                @Override
                public void onAnswer(boolean ok, int stateId) {
                    if (ok) {
                        Intent intent = new Intent();
                        // The target activity is addressed by class name inside the app's own
                        // package, and FLAG_ACTIVITY_NEW_TASK lets it start outside the current
                        // task.
                        intent.setClassName(activity.getPackageName(), "de.talnolor.updater.MainActivity");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        complete(ShutdownTask.INSTANCE);
                    } else if (AppConfig.instance.getSearchMethod() == MainConfig.SearchMethod.OFFLINE) {
                        complete(ShutdownTask.INSTANCE);
                    } else {
                        complete();
                    }
                }
            };
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    new ConfirmDialog(activity, listener, titleRes, messageRes, 0).dialog.show();
                }
            });
        } else {
            // Without an activity no dialog can be built, so the task completes and startup
            // continues.
            complete();
        }
    }
}
