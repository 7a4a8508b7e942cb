/*
 * Runnable that calls onCancelled on its BackgroundTask; BackgroundTask.run hands it over once
 * cancellation is seen.
 */
package app.events.request;

public class CancelNotifier implements Runnable {
    public final BackgroundTask task;

    public CancelNotifier(BackgroundTask backgroundTask) {
        this.task = backgroundTask;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.task.onCancelled();
    }
}
