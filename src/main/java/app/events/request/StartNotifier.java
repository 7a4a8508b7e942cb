/*
 * Runnable that calls onStarted on its BackgroundTask; BackgroundTask.run hands it over first,
 * before any cancellation check.
 */
package app.events.request;

public class StartNotifier implements Runnable {
    public final BackgroundTask task;

    public StartNotifier(BackgroundTask backgroundTask) {
        this.task = backgroundTask;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.task.onStarted();
    }
}
