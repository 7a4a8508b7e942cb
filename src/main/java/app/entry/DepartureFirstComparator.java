/*
 * Does the same delegation as ArrivalFirstComparator: both arguments are cast to EntryAggregation
 * and compared with the constructor's departureFirst flag.
 */
package app.entry;

import java.util.Comparator;

public final class DepartureFirstComparator implements Comparator {

    public final boolean departureFirst;


    public DepartureFirstComparator(boolean departureFirst) {
        this.departureFirst = departureFirst;
    }


    public int compare(Object obj0, Object obj1) {
        // The order depends only on the stored flag, which picks whether the summary or the
        // headline breaks name ties.
        return ((EntryAggregation) obj0).compareWith((EntryAggregation) obj1, departureFirst);
    }
}
