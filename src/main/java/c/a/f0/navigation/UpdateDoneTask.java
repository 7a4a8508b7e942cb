/*
 * A Runnable, posted to the main thread after an update finishes, that calls the manager's current
 * updateCallback.onUpdated.
 */
package c.a.f0.navigation;

public class UpdateDoneTask implements Runnable {
    public final NavigationManager manager;

    public UpdateDoneTask(NavigationManager manager) {
        this.manager = manager;
    }
    
    @Override
    public void run() {
        manager.updateCallback.onUpdated();
    }
}
