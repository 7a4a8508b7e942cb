/*
 * Merges the result lists of a group's requests into one list of connections for display. Each
 * list is stored under its request id through putResult, and every change reruns
 * rebuildConnections. That method walks the lists in configured request order and takes from each
 * only the score group whose id matches this group and whose sort type matches sortType. It drops
 * connections whose checksum an earlier request already supplied, then sorts newest first. The
 * paging flags, boundary connections and checksum-to-request map built there let getKey route
 * later single-request actions back to the request that produced a connection.
 */
package c.a.r.u2.x.connectiongroup;

import app.common.IndexComparator;
import app.push.subscription.Collector;
import app.push.subscription.Connection;
import app.push.subscription.ConnectionList;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.ItemContainer;
import app.push.subscription.MessageHolder;
import app.push.subscription.ScoreGroupSource;
import app.push.subscription.SortedConnections;
import app.push.subscription.TimedConnection;
import app.connection.ConnectionRequest;

import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.data.request.connection.groups.ConnectionGroupConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

public class ConnectionGroupResults extends app.display.ConnectionList implements ItemContainer {

    /**
     * The connections in a list, sorted by time and, unless {@link #timeSorted}, by {@link #sortType}.
     */
    public List<TimedConnection> connections = new ArrayList<>();

    /**
     * Results per request id, ordered as the requests of the configuration
     */
    public final SortedMap<String, ConnectionList> resultsByRequest;
    public final ConnectionGroupConfiguration config;
    /**
     * Fixed at construction: true sorts by time alone, false breaks equal times with the sort-type
     * comparator.
     */
    public final boolean timeSorted;

    /**
     * Responsible request ids keyed by connection's note
     */
    public Map<String, String> requestIdByConnection = new HashMap<>();

    /**
     * Request responsible for firstConnection
     */
    public String firstRequestId = null;

    /**
     * Request responsible for lastConnection
     */
    public String lastRequestId = null;
    /**
     * Only connections in score groups of this sort type are kept; change it through sort so the
     * list is rebuilt.
     */
    public TalnolorDataTypes.ConnectionSortType sortType;

    public ConnectionGroupResults(ConnectionRequest request, ConnectionGroupConfiguration
            config, TalnolorDataTypes.ConnectionSortType sortType, boolean timeSorted) {
        super(request);
        this.config = config;
        this.dateTime = new TalnolorDateTime();
        this.sortType = sortType;
        this.timeSorted = timeSorted;
        // Keys are ordered by their position in the configuration's request id list, which fixes
        // the merge order and so decides which request wins a duplicate checksum.
        this.resultsByRequest = new TreeMap<>(new IndexComparator(config.getRequestIds()));
    }

    public void putResult(String id, ConnectionList result) {
        resultsByRequest.put(id, result);
        // The static selection held in ScoreGroupSource is cleared whenever a result for any other
        // request arrives.
        if (!id.equals(ScoreGroupSource.selectedId)) {
            ScoreGroupSource.selectedId = null;
        }
        rebuildConnections();
    }

    @Override
    public int getCount() {
        return connections.size();
    }

    @Override
    public boolean hasId(String id) {
        // With no id it asks the group as a whole whether more can be loaded in either direction;
        // with an id it asks that request's list, and an id with no stored list gives false.
        if (id == null)
            return isEmpty() || isSorted();
        ConnectionList data = resultsByRequest.get(id);
        return data != null && (data.isEmpty() || data.isSorted());
    }

    public final void rebuildConnections() {
        // Everything derived is reset because the merge is rebuilt from all stored lists each
        // time; firstRequestId and lastRequestId are not reset, and getKey reads them only while
        // the matching connection is set.
        connections.clear();
        requestIdByConnection.clear();
        firstConnection = null;
        lastConnection = null;
        hasEarlier = false;
        hasLater = false;
        filtered = true;

        for (String id : resultsByRequest.keySet()) {
            ConnectionList cl = resultsByRequest.get(id);
            if (cl == null) {
                continue;
            }

            // filtered stays true only if every non-null list is filtered; with no lists at all it
            // stays true.
            filtered = filtered && cl.isFiltered();
            // A query is taken while none is held, and a later list's query replaces it only if it
            // has an error.
            if (query == null || cl.getQuery() != null && cl.getQuery().hasError()) {
                query = cl.getQuery();
            }

            // A list that is not a Collector, or has no score group with this group's id, adds
            // nothing and also skips the flag and boundary updates below.
            ScoreGroupSource scoreGroupSource = findMatchingGroup(cl);
            if (scoreGroupSource == null) {
                continue;
            }

            for (SortedConnections sortedConnections : scoreGroupSource.getGroups()) {
                if (sortedConnections.getSortType() != sortType) {
                    continue;
                }

                // connections already taken from an earlier request are skipped
                for (TimedConnection item : sortedConnections.getItems()) {
                    String note = item.connection.getChecksum();
                    if (requestIdByConnection.containsKey(note)) {
                        continue;
                    }
                    connections.add(item);
                    requestIdByConnection.put(note, id);
                }
            }

            // One list reporting isEmpty or isSorted is enough to set hasEarlier or hasLater for
            // the whole group.
            if (cl.isEmpty()) {
                hasEarlier = true;
            }

            if (cl.isSorted()) {
                hasLater = true;
            }

            // firstConnection takes the list's getLast and lastConnection its getFirst; since
            // lists are walked in request order, the last request in that order with a non-null
            // value wins.
            if (config.getRequestIds().contains(id)) {
                if (cl.getLast() != null) {
                    firstConnection = cl.getLast();
                    firstRequestId = id;
                }

                if (cl.getFirst() != null) {
                    lastConnection = cl.getFirst();
                    lastRequestId = id;
                }
            }
        }

        // A query is kept only when nothing was merged.
        if (!connections.isEmpty()) {
            query = null;
        }


        // Example: times 300, 100, 200 become 300, 200, 100 under either comparator; the two
        // differ only on equal times.
        if (timeSorted)
            connections.sort(ConnectionGroupResults::compareByTimeDescending);
        else
            connections.sort(this::compareConnections);
    }

    /**
     * Long.compare with swapped arguments gives newest first: a.time 5 and b.time 9 yield a
     * positive value, so a goes after b.
     */
    public static int compareByTimeDescending(TimedConnection a, TimedConnection b) {
        return Long.compare(b.time, a.time);
    }

    @Override
    public Connection getConnection(int index) {
        return connections.get(index).connection;
    }

    /**
     * Same descending time order as compareByTimeDescending, with getComparator for the current
     * sortType deciding equal times.
     */
    public int compareConnections(TimedConnection a, TimedConnection b) {
        if (b.time > a.time) {
            return +1;
        }

        if (b.time < a.time) {
            return -1;
        }

        return getComparator(sortType).compare(a.connection, b.connection);
    }

    @Override
    public boolean isEmpty() {
        // Reports hasEarlier, and only for a scrollable configuration; the service checks it
        // before loading earlier data.
        return hasEarlier && config.isScrollable();
    }

    @Override
    public List<? extends MessageHolder> getItems2() {
        // A new list of the stored result lists in request order, so changes to it do not reach
        // resultsByRequest.
        return new ArrayList<>(resultsByRequest.values());
    }

    /**
     * Returns the first score group source whose group id equals this configuration's id, or null
     * when the list is not a Collector or has no such source.
     */
    public final ScoreGroupSource findMatchingGroup(ConnectionList cl) {
        if (!(cl instanceof Collector)) {
            return null;
        }

        for (ScoreGroupSource source : ((Collector) cl).getItems()) {
            if (source.getGroupId().equals(config.getId())) {
                return source;
            }
        }

        return null;
    }

    @Override
    public boolean contains(Connection con) {
        // every result list is asked, not only up to the first match
        boolean found = false;
        for (ConnectionList list : resultsByRequest.values())
            if (list.contains(con))
                found = true;

        // A hit rebuilds the merged list from the stored lists before returning.
        if (found)
            rebuildConnections();

        return found;
    }

    @Override
    public boolean isSorted() {
        return hasLater && config.isScrollable();
    }

    @Override
    public synchronized void sort(TalnolorDataTypes.ConnectionSortType sortMode) {
        // The same sort type skips the rebuild; otherwise the new type is stored and the list
        // rebuilt while holding this object's lock.
        if (this.sortType == sortMode) {
            return;
        }

        this.sortType = sortMode;
        rebuildConnections();
    }

    @Override
    public String getKey(Connection con) {
        // Boundary connections are checked before the map because they need not be among the
        // merged connections; an unknown checksum yields null.
        if (firstConnection != null && Objects.equals(con.getChecksum(), firstConnection.getChecksum())) {
            return firstRequestId;
        }
        if (lastConnection != null && Objects.equals(con.getChecksum(), lastConnection.getChecksum())) {
            return lastRequestId;
        }

        return requestIdByConnection.get(con.getChecksum());
    }
}
