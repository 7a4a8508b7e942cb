/*
 * Runnable that calls onFinished on its BackgroundTask; it is the last notifier BackgroundTask.run
 * hands over.
 */
package app.events.request;

public class FinishNotifier implements Runnable {
    public final BackgroundTask task;

    public FinishNotifier(BackgroundTask backgroundTask) {
        this.task = backgroundTask;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.task.onFinished();
    }
}
