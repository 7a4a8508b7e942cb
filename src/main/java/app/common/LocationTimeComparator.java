/*
 * Orders AttributedPart values by the millisecond time AppUtils.getDepartureMillis returns, using
 * the public useRealTime and preferArrival flags, which are set before sorting.
 */
package app.common;

import app.push.subscription.AttributedPart;
import app.util.AppUtils;

import java.util.Comparator;

public class LocationTimeComparator implements Comparator<AttributedPart> {
    public boolean useRealTime, preferArrival;

    @Override
    public int compare(AttributedPart o1, AttributedPart o2) {
        Long time1 = AppUtils.getDepartureMillis(o1, useRealTime, preferArrival);
        Long time2 = AppUtils.getDepartureMillis(o2, useRealTime, preferArrival);

        return time1.compareTo(time2);
    }
}
