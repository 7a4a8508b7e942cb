/*
 * Orders bar graph entries by asking the shared BarGraphData whether one (index, offset) pair
 * comes before another.
 */
package app.common;

import java.util.Comparator;

public class ConnectionComparator implements Comparator<BarGraphData.Entry> {

    public final BarGraphData sorter;

    public ConnectionComparator(BarGraphData sorter) {
        this.sorter = sorter;
    }

    @Override
    public int compare(BarGraphData.Entry o1, BarGraphData.Entry o2) {
        if (sorter.isBefore(o1.index, o1.offset, o2.index, o2.offset)) {
            return -1;
        } else if (sorter.isBefore(o2.index, o2.offset, o1.index, o1.offset)) {
            return 1;
        }
        return 0;
    }
}
