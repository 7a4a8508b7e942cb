/*
 * Completes immediately, then refreshes the activity's UI on its UI thread; without an activity,
 * nothing else happens.
 */
package app.startup.tasks;

import android.app.Activity;

import c.a.n.startup.StartupTask;
import c.a.n.startup.TaskCallback;
import c.a.n.startup.TaskType;
import app.core.refresh.UiRefresher;

public class UiRefreshTask extends StartupTask {
    public UiRefreshTask(TaskCallback callback) {
        super(TaskType.LOW, callback);
    }

    @Override
    public void run() {
        complete();

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        UiRefresher uiRefresher = new UiRefresher(activity);

        activity.runOnUiThread(uiRefresher::refresh);
    }
}
