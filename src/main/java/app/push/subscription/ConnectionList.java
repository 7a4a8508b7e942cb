package app.push.subscription;

import app.events.request.RequestError;
import app.connection.ConnectionRequest;
import de.talnolor.data.TalnolorDataTypes;

/**
 * Message holder for a list of connections, with lookup, sorting and the request and error behind
 * it.
 */
public interface ConnectionList extends MessageHolder {

    int getCount();

    Connection getFirst();

    Connection getLast();

    Connection getConnection(int index);

    boolean isEmpty();

    boolean contains(Connection connection);

    boolean hasId(String id);

    String getKey(Connection connection);

    boolean isSorted();

    /**
     * Sorts in place. isSorted reports the result.
     */
    void sort(TalnolorDataTypes.ConnectionSortType type);

    TalnolorDateTime getRoute();

    VehicleInfo getStatus();

    boolean isFiltered();

    ConnectionRequest getSortingInfo();

    RequestError getQuery();
    /** Whether earlier connections can be loaded in front of these. */
    boolean hasEarlierConnections();
    /** The server's context for paging to earlier connections; null when there is none. */
    String getFirstContext();
    /** The server's context for paging to later connections; null when there is none. */
    String getLastContext();
    /** Whether the first connection of the day can be searched for this list's request. */
    boolean canSearchFirst();
    /** Whether the last connection of the day can be searched for this list's request. */
    boolean canSearchLast();

}
