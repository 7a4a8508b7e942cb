/*
 * Runnable holding a BackgroundTask and the Exception its doInBackground threw, and passing it to
 * onError. BackgroundTask.run sends it only while the task is not cancelled.
 */
package app.events.request;

public class ErrorNotifier implements Runnable {
    public final Exception exception;
    public final BackgroundTask task;

    public ErrorNotifier(BackgroundTask backgroundTask, Exception exc) {
        this.task = backgroundTask;
        this.exception = exc;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.task.onError(this.exception);
    }
}
