/*
 * Holds either an EntryAggregation or a time; time stays Integer.MIN_VALUE when an aggregation is
 * given.
 */
package app.entry;

public class EntryRef {
    public EntryAggregation entry;
    public int time = Integer.MIN_VALUE;

    public EntryRef(int i) {
        time = i;
    }

    public EntryRef(EntryAggregation entryAggregation) {
        entry = entryAggregation;
    }
}
