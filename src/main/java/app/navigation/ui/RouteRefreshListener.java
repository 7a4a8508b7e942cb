/*
 * Bridges NavigationManager callbacks to RouteLiveData: every progress report and every event, of
 * any type, recomputes the progress value.
 */
package app.navigation.ui;

import c.a.f0.navigation.NavigationEvent;
import c.a.f0.navigation.NavigationListener;

/**
     * Refreshes the route live data whenever the navigation reports progress or a status change.
     */
    public class RouteRefreshListener implements NavigationListener {
        public final NavigationMapContent.RouteLiveData routeData;

        public RouteRefreshListener(NavigationMapContent.RouteLiveData routeLiveData) {
            this.routeData = routeLiveData;
        }

        @Override
        public void onProgress(int sectionIndex, int stopIndex) {
            routeData.updateValue();
        }

        @Override
        public boolean onEvent(NavigationEvent eventType) {
            routeData.updateValue();
            // Returns true after each update, whatever the event.
            return true;
        }
    }
