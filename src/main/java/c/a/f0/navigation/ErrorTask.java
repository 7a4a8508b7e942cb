/*
 * A Runnable that passes its message to the manager's updateCallback.onError; the callback is read
 * only when the task runs.
 */
package c.a.f0.navigation;

/** Reports an update error to the update callback. */
public class ErrorTask implements Runnable {
    public final CharSequence message;
    public final NavigationManager manager;

    public ErrorTask(NavigationManager manager, CharSequence message) {
        this.manager = manager;
        this.message = message;
    }
    
    @Override
    public void run() {
        manager.updateCallback.onError(this.message);
    }
}
