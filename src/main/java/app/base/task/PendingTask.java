package app.base.task;

/**
 * Work waiting for the navigation to be set up; told when the setup has finished.
 */
public interface PendingTask {

    void onFinished(boolean success);
}
