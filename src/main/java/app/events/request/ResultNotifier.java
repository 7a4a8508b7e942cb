/*
 * Runnable holding a BackgroundTask and the value its doInBackground returned, which it passes
 * untyped to onSuccess.
 */
package app.events.request;

public class ResultNotifier implements Runnable {
    public final Object result;
    public final BackgroundTask task;

    public ResultNotifier(BackgroundTask task, Object result) {
        this.task = task;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.task.onSuccess(this.result);
    }
}
