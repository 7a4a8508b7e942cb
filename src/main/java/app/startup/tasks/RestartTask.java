package app.startup.tasks;

import android.app.Activity;
import android.content.Intent;

import c.a.n.startup.TaskType;

import de.talnolor.android.TalnolorStarter;

/**
 * Performs an app restart by launching an intent. Specific for TalnolorStarter
 */
public final class RestartTask extends MessageQueueTask {
    /**
     * Shared instance, created without a callback.
     */
    public static final MessageQueueTask INSTANCE = new RestartTask();

    public RestartTask() {
        super(TaskType.RESTART, null);
    }

    @Override
    public void handleAction() {
        Activity activity = getActivity();

        if (activity != null) {
            Intent intent = new Intent();
            intent.setClass(activity, TalnolorStarter.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // NEW_TASK together with CLEAR_TASK starts TalnolorStarter in a fresh task and removes
            // the current activities.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The current process ID is passed along as "RestartProcess".
            intent.putExtra("RestartProcess", android.os.Process.myPid());
            activity.startActivity(intent);
        }
    }
}
