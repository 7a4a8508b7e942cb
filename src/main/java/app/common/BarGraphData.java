package app.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of a bar graph: its bars in drawing order and the adapter that supplies them. A bar
 * sits at a column index and an offset within that column.
 */
public class BarGraphData {
    /**
     * Supplies the values, ranks and sort keys of the bars.
     */
    public Object adapter;
    public final List<Entry> entries = new ArrayList<>();

    public BarGraphData(Object adapter) {
        this.adapter = adapter;
    }

    /**
     * Whether the bar at (index1, offset1) comes before the bar at (index2, offset2): by column,
     * then by offset within the column.
     */
    public boolean isBefore(int index1, int offset1, int index2, int offset2) {
        return index1 < index2 || (index1 == index2 && offset1 < offset2);
    }

    /**
     * A bar's place in the graph.
     */
    public static class Entry {
        public final int index;
        public final int offset;

        public Entry(int index, int offset) {
            this.index = index;
            this.offset = offset;
        }
    }

    /**
     * A bar with the position it takes when the bars are sorted.
     */
    public static class BarEntry extends Entry {
        public final int sortOrder;

        public BarEntry(int index, int offset, int sortOrder) {
            super(index, offset);
            this.sortOrder = sortOrder;
        }
    }
}
