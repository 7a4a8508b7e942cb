package app.common;

import app.entry.EntryAggregation;
import app.util.AppUtils;

import java.util.Comparator;

public class ConnectionTimeComparator implements Comparator<EntryAggregation> {
    public boolean useRealTime, preferArrival;

    @Override
    public int compare(EntryAggregation o1, EntryAggregation o2) {
        // An entry that is null or has no primary entry sorts before one that has a primary entry.
        if (o1 == null || o1.primaryEntry() == null) {
            return (o2 == null || o2.primaryEntry() == null) ? 0 : -1;
        }

        if (o2 == null || o2.primaryEntry() == null) {
            return 1;
        }

        // Times are chosen by the useRealTime and preferArrival flags and compared in ascending
        // order.
        Long time1 = AppUtils.getDepartureMillis(o1.primaryEntry(), useRealTime, preferArrival);
        Long time2 = AppUtils.getDepartureMillis(o2.primaryEntry(), useRealTime, preferArrival);

        return time1.compareTo(time2);
    }
}
