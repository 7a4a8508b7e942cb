/*
 * A message-queue task whose final action finishes the current activity once all queued messages
 * have been shown; with no activity, nothing is finished.
 */
package app.startup.tasks;

import android.app.Activity;

import c.a.n.startup.TaskType;

/**
 * Performs an app shutdown
 */
public final class ShutdownTask extends MessageQueueTask {
    public static final MessageQueueTask INSTANCE = new ShutdownTask();

    public ShutdownTask() {
        super(TaskType.SHUTDOWN, null);
    }

    @Override
    public void handleAction() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
