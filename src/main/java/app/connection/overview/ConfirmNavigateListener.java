package app.connection.overview;

import c.a.f0.navigation.NavigationManager;

/**
 * Starts the route guidance once the user has agreed to the push terms.
 */
public class ConfirmNavigateListener implements Runnable {
    private final ConnectionDetailsFragment fragment;
    private final NavigationManager manager;

    public ConfirmNavigateListener(ConnectionDetailsFragment fragment, NavigationManager manager) {
        this.fragment = fragment;
        this.manager = manager;
    }

    @Override
    public void run() {
        fragment.startNavigation(manager);
    }
}
