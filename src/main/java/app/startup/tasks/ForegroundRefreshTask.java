/*
 * Clears the network map cache at startup when the constructor flag asks for it and an activity
 * exists, then completes synchronously.
 */
package app.startup.tasks;

import c.a.n.startup.StartupTask;
import c.a.n.startup.TaskCallback;
import c.a.n.startup.TaskType;
import app.livemap.NetworkMapManager;

public class ForegroundRefreshTask extends StartupTask {

    /**
     * Not final, so it can change after construction; it is read once per run.
     */
    public boolean refreshOnStart;

    public ForegroundRefreshTask(TaskCallback callback, boolean refreshOnStart) {
        super(TaskType.NORMAL, callback);
        this.refreshOnStart = refreshOnStart;
    }

    @Override
    public void run() {
        androidx.appcompat.app.AppCompatActivity activity = getActivity();
        if (activity != null && refreshOnStart) {
            NetworkMapManager.clearCache(activity);
        }
        complete();
    }
}
