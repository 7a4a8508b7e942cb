/*
 * Groups timed connections for one sort type in a map keyed by connection note and gives them back
 * sorted by their time each time getItems is called.
 */
package app.display;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.push.subscription.SortedConnections;
import app.push.subscription.TimedConnection;

import de.talnolor.data.TalnolorDataTypes;

/**
 * The scored connections of one sort type, keyed by connection note. Items are given in order of
 * their score.
 */
public class ScoreGroupImpl implements SortedConnections {

    public final TalnolorDataTypes.ConnectionSortType sortType;
    /**
     * A second entry put under the same note replaces the first, and insertion order is kept.
     */
    public final Map<String, TimedConnection> connections = new LinkedHashMap<>();

    public ScoreGroupImpl(TalnolorDataTypes.ConnectionSortType sortType) {
        this.sortType = sortType;
    }

    @Override
    public TalnolorDataTypes.ConnectionSortType getSortType() {
        return sortType;
    }

    @Override
    public Iterable<TimedConnection> getItems() {
        // Sorts a new list, not the map, so the stored order never changes; the sort is stable, so
        // equal times keep insertion order.
        List<TimedConnection> items = new ArrayList<>(connections.values());
        items.sort(Comparator.comparingLong(item -> item.time));
        return items;
    }
}
