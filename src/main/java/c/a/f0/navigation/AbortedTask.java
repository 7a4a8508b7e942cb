/*
 * A Runnable that, when run, sends NavigationEvent.ABORTED to the single listener given at
 * construction.
 */
package c.a.f0.navigation;

public class AbortedTask implements Runnable {
    public final NavigationListener listener;

    public AbortedTask(NavigationManager manager, NavigationListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void run() {
        this.listener.onEvent(NavigationEvent.ABORTED);
    }
}
