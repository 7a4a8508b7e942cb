package app.connection.search;

import app.connection.ConnectionRequest;
import app.connection.ConnectionRequestStore;
import app.connection.overview.ConnectionRequestFragment;
import app.core.AppComponents;
import app.core.Navigator;
import app.map.api.MapOptions;
import app.ui.base.BaseFragment;
import de.talnolor.data.Location;
import app.core.TalnolorBaseActivity;

/**
 * A trip search screen that takes a configuration: the sort mode, whether a search is started
 * and what the map shows. ConnectionSearchBuilder opens such a screen with a request.
 */
public interface Configurable {
    void applyConfiguration(Configuration configuration);

    /** The name the navigation shows for the screen. */
    default String getScreenName() {
        return "connection";
    }

    /** What a trip search screen is told when it is opened. */
    class Configuration {
        public Integer sortMode;
        public boolean searchStateSet;
        public boolean searchEnabled;
        public boolean requestPending;
        public boolean triggerRequest;
        public Location location;
        public boolean zoom;
        public Boolean tripSearchVisible;
        public MapOptions mapOptions;

        public Integer getSortMode() {
            return sortMode;
        }

        public boolean isSearchStateSet() {
            return searchStateSet;
        }

        public boolean isSearchEnabled() {
            return searchEnabled;
        }

        public boolean isRequestPending() {
            return requestPending;
        }

        public boolean shouldTriggerRequest() {
            return triggerRequest;
        }

        public Location getLocation() {
            return location;
        }

        public boolean shouldZoom() {
            return zoom;
        }

        public Boolean getTripSearchVisible() {
            return tripSearchVisible;
        }

        public MapOptions getMapOptions() {
            return mapOptions;
        }
    }

    /**
     * Opens the trip search with a request: the request becomes the current one, the screen is
     * told whether to search at once (startSearch), a location to show with zoom (location, defaultLocation) and the map options.
     */
    class ConnectionSearchBuilder {
        public final AppComponents components;
        public ConnectionRequest request;
        public int requestCode;
        public boolean startSearch;
        public Location location;
        public boolean defaultLocation;
        public MapOptions mapOptions;

        public ConnectionSearchBuilder(AppComponents components) {
            this.components = components;
        }

        public Configuration createConfiguration() {
            Configuration configuration = new Configuration();
            configuration.searchStateSet = request != null;
            configuration.searchEnabled = startSearch;
            configuration.requestPending = startSearch && request != null;
            configuration.triggerRequest = startSearch;
            configuration.location = location;
            configuration.zoom = defaultLocation;
            configuration.tripSearchVisible = request != null ? Boolean.TRUE : null;
            configuration.mapOptions = mapOptions;
            return configuration;
        }

        /** The trip search screen, configured; the request is made the current one. */
        public Configurable build() {
            if (request != null) {
                ConnectionRequestStore.setRequest(request);
            }
            ConnectionRequestFragment screen = new ConnectionRequestFragment();
            screen.applyConfiguration(createConfiguration());
            return screen;
        }

        public void start(Navigator navigator) {
            start(navigator, null, false);
        }

        /** Opens the screen on top of parent; with replace set it replaces the top screen. */
        public void start(Navigator navigator, BaseFragment parent, boolean replace) {
            BaseFragment screen = (BaseFragment) build();
            if (replace) {
                navigator.replaceTop(screen);
            } else {
                navigator.navigateTo(screen, parent, TalnolorBaseActivity.MODE_FORWARD);
            }
        }
    }
}
