/*
 * Runs the app-start permission check and request through a PermissionRequester bound to the
 * activity. The task completes only when the result listener fires, and the result itself is not
 * used.
 */
package app.startup.tasks;

import app.permission.AppStartPermissionChecker;
import app.permission.LocationContactsRationale;
import app.permission.PermissionHost;
import app.permission.PermissionRequester;
import app.permission.PermissionResultListener;
import c.a.n.startup.StartupTask;
import c.a.n.startup.TaskCallback;
import c.a.n.startup.TaskType;

import androidx.appcompat.app.AppCompatActivity;

public class PermissionCheckTask extends StartupTask
{

    public PermissionCheckTask(TaskCallback callback)
    {
        super(TaskType.PERMISSION_CHECK, callback);
    }

    @Override
    public void run()
    {
        AppCompatActivity activity = getActivity();
        // A null activity also fails this test and ends in the exception below, without completing
        // the task.
        if (activity instanceof PermissionHost)
        {
            PermissionHost permissionHost = (PermissionHost) activity;
            PermissionResultListener resultListener = checkResult ->
            {
                complete();
            };
            AppStartPermissionChecker checker = new AppStartPermissionChecker(activity);
            PermissionRequester requester = new PermissionRequester(permissionHost,
                    checker,
                    new LocationContactsRationale(activity),
                    resultListener);
            // Completion is left to resultListener, so the coordinator waits until the permission
            // flow reports back.
            requester.checkAndRequest();
        }
        else
        {
            throw new IllegalArgumentException("Activity must implement PermissionCheckObservable!");
        }
    }

}
