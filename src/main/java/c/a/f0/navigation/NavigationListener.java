package c.a.f0.navigation;

/**
 * NavigationManager posts these callbacks to the main thread before delivery.
 */
public interface NavigationListener {

    /**
     * Called when the navigation progressed.
     *
     * @param section The index of the current connection section.
     * @param stop    The index of the current stop.
     */
    void onProgress(int section, int stop);

    /**
     * Called whenever a navigation event happens.
     */
    boolean onEvent(NavigationEvent event);
}
