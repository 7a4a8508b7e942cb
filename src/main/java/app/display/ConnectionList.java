package app.display;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.connection.ConnectionRequest;
import app.events.request.RequestError;
import app.push.subscription.Connection;
import app.push.subscription.ConnectionComparator;
import app.push.subscription.RouteMessage;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.VehicleInfo;

import de.talnolor.data.TalnolorDataTypes;

/**
 * Base of a connection search result: the request it answers, the connections found (matched by
 * id), the messages for the whole result and the search time. Subclasses fill these and tell
 * whether the list can be scrolled.
 */
public abstract class ConnectionList implements app.push.subscription.ConnectionList {

    public final ConnectionRequest request;
    public final List<Connection> connections = new ArrayList<>();
    public final List<RouteMessage> messages = new ArrayList<>();
    public TalnolorDateTime dateTime;
    public boolean loading = true;
    public boolean sorted;
    public boolean filtered;
    public TalnolorDataTypes.ConnectionSortType sortType;
    /** Outer connections of a merged result and whether it can scroll to earlier/later ones. */
    public Connection firstConnection;
    public Connection lastConnection;
    public boolean hasEarlier;
    public boolean hasLater;
    /** The result's error, if any, for lists that merge others' results. */
    public RequestError query;

    public ConnectionList(ConnectionRequest request) {
        this.request = request;
    }

    public boolean canScrollForward() {
        return hasLater;
    }

    public boolean canScrollBackward() {
        return hasEarlier;
    }

    @Override
    public boolean hasEarlierConnections() {
        return canScrollBackward();
    }

    /** A list not made by one server search carries no paging context. */
    @Override
    public String getFirstContext() {
        return null;
    }

    @Override
    public String getLastContext() {
        return null;
    }

    /** Only the result of one server search can ask for the first or last connection. */
    @Override
    public boolean canSearchFirst() {
        return false;
    }

    @Override
    public boolean canSearchLast() {
        return false;
    }

    /** A merged list belongs to no search on a trip; results of one search override this. */
    public VehicleInfo getSearchOnTripInfo() {
        return null;
    }

    public RequestError getResultInfo() {
        return query;
    }

    public Comparator<Connection> getComparator(TalnolorDataTypes.ConnectionSortType type) {
        return sortComparator(type);
    }

    public Comparator<Connection> sortComparator(TalnolorDataTypes.ConnectionSortType type) {
        @SuppressWarnings("unchecked")
        Comparator<Connection> comparator = new ConnectionComparator(type, false);
        return comparator;
    }

    /**
     * Replaces the connection with the same id and returns true, or adds it at the end and
     * returns false.
     */
    public boolean addConnection(Connection connection) {
        for (int i = 0; i < connections.size(); i++) {
            if (connection.getId() != null && connection.getId().equals(connections.get(i).getId())) {
                connections.set(i, connection);
                return true;
            }
        }
        connections.add(connection);
        sorted = false;
        return false;
    }

    @Override
    public int getCount() {
        return connections.size();
    }

    @Override
    public Connection getFirst() {
        return connections.isEmpty() ? null : connections.get(0);
    }

    @Override
    public Connection getLast() {
        return connections.isEmpty() ? null : connections.get(connections.size() - 1);
    }

    @Override
    public Connection getConnection(int index) {
        return connections.get(index);
    }

    @Override
    public boolean isEmpty() {
        return connections.isEmpty();
    }

    @Override
    public boolean contains(Connection connection) {
        return connection != null && hasId(connection.getId());
    }

    @Override
    public boolean hasId(String id) {
        if (id == null) {
            return false;
        }
        for (Connection connection : connections) {
            if (id.equals(connection.getId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getKey(Connection connection) {
        return connection != null ? connection.getId() : null;
    }

    @Override
    public boolean isSorted() {
        return sorted;
    }

    @Override
    public void sort(TalnolorDataTypes.ConnectionSortType type) {
        Collections.sort(connections, sortComparator(type));
        sortType = type;
        sorted = true;
    }

    @Override
    public TalnolorDateTime getRoute() {
        return dateTime;
    }

    @Override
    public VehicleInfo getStatus() {
        return getSearchOnTripInfo();
    }

    @Override
    public boolean isFiltered() {
        return filtered;
    }

    @Override
    public ConnectionRequest getSortingInfo() {
        return request;
    }

    @Override
    public RequestError getQuery() {
        return getResultInfo();
    }

    @Override
    public RouteMessage getMessage(int i) {
        return messages.get(i);
    }

    @Override
    public int getMessageCount() {
        return messages.size();
    }
}
