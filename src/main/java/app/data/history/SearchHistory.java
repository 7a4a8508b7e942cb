package app.data.history;

import app.connection.ConnectionRequest;
import app.data.location.CacheRegistry;
import de.talnolor.data.Location;

/**
 * The history of searches: trip requests go into the request history, their locations into the
 * location history.
 */
public final class SearchHistory {
    public static final SearchHistory INSTANCE = new SearchHistory();

    private SearchHistory() {
    }

    public static SearchHistory getInstance() {
        return INSTANCE;
    }

    public void addRequest(ConnectionRequest request) {
        CacheRegistry.getConnectionStore().add(request);
        addLocation(request.start);
        addLocation(request.target);
    }

    public static void addLocation(Location location) {
        CacheRegistry.store(location);
    }
}
