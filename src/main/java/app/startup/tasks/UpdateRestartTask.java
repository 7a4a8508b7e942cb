/*
 * Loops between a storage permission check and ExternalStoragePermissionDialog until permission is
 * granted or the user cancels. Once permission is granted, it hands on to a new PlanUpdateTask
 * with the same forceUpdate.
 */
package app.startup.tasks;

import androidx.appcompat.app.AppCompatActivity;

import app.common.AppUtils;
import app.permission.StoragePermissionChecker;
import c.a.n.startup.StartupTask;
import c.a.n.startup.TaskCallback;
import c.a.n.startup.TaskType;

public class UpdateRestartTask extends StartupTask {
    public boolean forceUpdate;

    public UpdateRestartTask(TaskCallback callback, boolean forceUpdate) {
        super(TaskType.LOW, null);
        this.forceUpdate = forceUpdate;
    }

    /**
     * Public so the dialog's OK button can run the check again; with no activity it completes
     * without a plan update.
     */
    public final void ensureStoragePermission() {
        AppCompatActivity activity = getActivity();
        if (activity == null) {
            complete();
            return;
        }
        StoragePermissionChecker checker = new StoragePermissionChecker(activity);
        if (checker.isAllGranted()) {
            complete(new PlanUpdateTask(null, forceUpdate));
        } else {
            AppUtils.runOnMainThread(new ExternalStoragePermissionDialog(this));
        }
    }

    @Override
    public void run() {
        ensureStoragePermission();
    }
}
