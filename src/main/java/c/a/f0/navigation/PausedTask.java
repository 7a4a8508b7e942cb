/*
 * A Runnable that, when run, sends NavigationEvent.NAVIGATION_PAUSED to the single listener given
 * at construction.
 */
package c.a.f0.navigation;

public class PausedTask implements Runnable {
    public final NavigationListener listener;

    public PausedTask(NavigationManager manager, NavigationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.onEvent(NavigationEvent.NAVIGATION_PAUSED);
    }
}
