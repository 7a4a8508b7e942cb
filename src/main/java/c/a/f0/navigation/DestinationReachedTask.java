/*
 * A Runnable that notifies each registered listener while holding the list's lock. When
 * stopOnFinish is set, it then calls stopNavigation(true), which clears the saved state and drops
 * the connection.
 */
package c.a.f0.navigation;

/**
 * Fires NavigationEvent.DESTINATION_REACHED and optionally stops the navigation.
 */
public class DestinationReachedTask implements Runnable {
    public final boolean stopOnFinish;
    public final NavigationManager manager;

    public DestinationReachedTask(NavigationManager manager, boolean stopOnFinish) {
        this.manager = manager;
        this.stopOnFinish = stopOnFinish;
    }
    
    @Override
    public void run() {
        synchronized(this.manager.listeners) {
            for(NavigationListener listener: manager.listeners) {
                listener.onEvent(NavigationEvent.DESTINATION_REACHED);
            }
        }

        if (stopOnFinish) {
            this.manager.stopNavigation(true);
        }
    }
}
