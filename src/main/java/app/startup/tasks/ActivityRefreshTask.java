/*
 * Marks the task complete before loading, so the next task is already posted, then loads the
 * network map synchronously for the activity; nothing is loaded without an activity.
 */
package app.startup.tasks;

import c.a.n.startup.StartupTask;
import c.a.n.startup.TaskCallback;
import c.a.n.startup.TaskType;
import app.livemap.NetworkMapManager;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityRefreshTask extends StartupTask
{

    public ActivityRefreshTask(TaskCallback callback)
    {
        super(TaskType.NORMAL, callback);
    }

    @Override
    public void run()
    {
        complete();

        AppCompatActivity activity = getActivity();
        if (activity != null)
        {
            NetworkMapManager.loadSync(activity, null, false);
        }
    }

}
