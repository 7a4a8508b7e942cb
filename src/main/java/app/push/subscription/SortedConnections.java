/*
 * Contract for connections paired with times, under a sort type.
 */
package app.push.subscription;

import de.talnolor.data.TalnolorDataTypes;

public interface SortedConnections {

    TalnolorDataTypes.ConnectionSortType getSortType();

    Iterable<TimedConnection> getItems();
}
