/*
 * Orders BarGraphData bar entries ascending by their sortOrder field.
 */
package app.common;

import java.util.Comparator;

/**
 * Comparator to sort BarGraph bars
 */
public class EntryComparator implements Comparator {


    public EntryComparator(BarGraphData chart)  {
    }

    @Override
    public int compare(Object o, Object o1) {
        BarGraphData.BarEntry entry1 = (BarGraphData.BarEntry) o;
        BarGraphData.BarEntry entry2 = (BarGraphData.BarEntry) o1;

        // Equal orders give zero, keeping both entries tied.
        return entry1.sortOrder - entry2.sortOrder;
    }
}
