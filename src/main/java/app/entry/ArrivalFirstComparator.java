/*
 * Sorts EntryAggregation objects by casting both arguments and passing them to compareWith with
 * the departureFirst flag fixed at construction.
 */
package app.entry;

import java.util.Comparator;

public final class ArrivalFirstComparator implements Comparator {

    public final boolean departureFirst;


    public ArrivalFirstComparator(boolean departureFirst) {
        this.departureFirst = departureFirst;
    }


    public int compare(Object obj0, Object obj1) {
        // An argument that is not an EntryAggregation fails here with a ClassCastException.
        return ((EntryAggregation) obj0).compareWith((EntryAggregation) obj1, departureFirst);
    }
}
