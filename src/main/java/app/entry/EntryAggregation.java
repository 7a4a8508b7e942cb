/*
 * Groups AttributedPart entries, with the first one standing for the group in every comparison.
 * compareWith tries several keys in turn and stops at the first non-zero one: an optional
 * ConnectionTimeComparator built from the given LocationTimeComparator, the primary entry's icon
 * shape, a natural-order name comparison in which digit runs compare as numbers, the summary or
 * headline chosen by a flag, and finally the name length. compareTo uses the departure variant and
 * logs a warning.
 */
package app.entry;

import android.util.Log;

import app.common.ConnectionTimeComparator;
import app.common.LocationTimeComparator;
import app.push.subscription.AttributedPart;
import app.util.AppUtils;

import java.util.LinkedList;
import java.util.List;

public class EntryAggregation implements Comparable {
    /**
     * Starts with the constructor's entry as its only element, so primaryEntry reads index 0 from
     * a non-empty list.
     */
    public final List<AttributedPart> entries;

    /**
     * Stays null when the constructor gets no sort options, and compareWith then starts with the
     * icon shape.
     */
    public ConnectionTimeComparator sortRule;

    /**
     * Copies only useRealTime and preferArrival from the options into a fresh
     * ConnectionTimeComparator.
     */
    public EntryAggregation(AttributedPart entry, LocationTimeComparator sortOptions) {
        if (sortOptions != null) {
            sortRule = new ConnectionTimeComparator();
            sortRule.useRealTime = sortOptions.useRealTime;
            sortRule.preferArrival = sortOptions.preferArrival;
        }
        entries = new LinkedList<AttributedPart>();
        entries.add(entry);
    }

    /**
     * Two nulls count as equal; a single null never does.
     */
    public final boolean equalsNullable(String str0, String str1) {
        return (str0 == null && str1 == null) || (str0 != null && str1 != null && str0.equals(str1));
    }

    public int compareTo(Object object) {
        EntryAggregation entryAggregation = (EntryAggregation) object;
        Log.w("EntryAggregation", "Compared EntryAggregations without regards to departure/arrival! Consider using compareTo(EntryAggregation, boolean)!");
        return compareWith(entryAggregation, true);
    }

    // Compares by sort rule, sort order and name segments, then by summary (departure) or headline (arrival).
    public int compareWith(EntryAggregation aggregation, boolean departureFirst) {
        // Any non-zero result from the sort rule decides at once, and the later keys only break
        // its ties.
        if (sortRule != null) {
            int comparedByRule = sortRule.compare(this, aggregation);
            if (comparedByRule != 0) {
                return comparedByRule;
            }
        }
        // Plain subtraction of shape values, so the lower shape sorts first.
        int diff = primaryEntry().getIcon().getShape() - aggregation.primaryEntry().getIcon().getShape();
        if (diff != 0) {
            return diff;
        }
        String thisName = primaryEntry().getName();
        String otherName = aggregation.primaryEntry().getName();
        int thisNameSize = thisName.length();
        int otherNameSize = otherName.length();
        int i = 0;
        int j = 0;
        // Each pass takes one token from each name at its own offset and advances that offset by
        // the token's length. The loop stops once either name is used up, so a name whose tokens
        // all match the start of the other name ties here.
        while (i < thisNameSize && j < otherNameSize) {
            // The token must be non-empty: charAt(0) below would throw on an empty one, and the
            // offset would not move.
            String thisSegment = AppUtils.readToken(thisName, thisNameSize, i);
            i += thisSegment.length();
            String otherSegment = AppUtils.readToken(otherName, otherNameSize, j);
            j += otherSegment.length();
            // Numeric segments are compared as numbers, all others as words.
            if (AppUtils.isAsciiDigit(thisSegment.charAt(0))
                && AppUtils.isAsciiDigit(otherSegment.charAt(0))) {
                // First compare by length, then digit by digit.
                int size = thisSegment.length();
                // Without leading zeros, a longer digit run is the larger number, so "12" against
                // "9" gives 2-1=1 and 12 sorts after 9. With leading zeros, "007" against "7"
                // gives 3-1=2.
                diff = size - otherSegment.length();
                if (diff == 0) {
                    // For equal lengths, the first differing digit decides, so "12" against "19"
                    // returns '2'-'9' = -7.
                    for (int k = 0; k < size; ++k) {
                        diff = (int) thisSegment.charAt(k) - (int) otherSegment.charAt(k);
                        if (diff != 0) {
                            return diff;
                        }
                    }
                }
            } else {
                // one or both is not a number -> compare as words
                diff = AppUtils.compareLocalized(thisSegment, otherSegment);
            }
            if (diff != 0) {
                return diff;
            }
        }
        // Reached only when every compared token matched, with the same numeric values and equal
        // words.
        diff = AppUtils.compareLocalized(departureFirst ? primaryEntry().getSummary() : primaryEntry().getHeadline(),
                departureFirst ? aggregation.primaryEntry().getSummary() : aggregation.primaryEntry().getHeadline());
        if (diff != 0) {
            return diff;
        }
        // This is the last tiebreak, and the shorter name sorts first; 0 here means the two
        // primary entries are equal in every key.
        return thisNameSize - otherNameSize;
    }

    /**
     * Only this first entry takes part in comparisons; any later entries never affect the order.
     */
    public AttributedPart primaryEntry() {
        return entries.get(0);
    }
}
