package app.navigation;

import c.a.f0.navigation.NavigationManager;

/**
 * Told when the guidance service is bound and its navigation manager can be used.
 */
public interface NavigationCallback {
    void onReady(NavigationManager manager);
}
