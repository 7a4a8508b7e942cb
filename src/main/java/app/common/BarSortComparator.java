/*
 * Orders bar indices, passed as Integer objects, by the rank that the chart's adapter reports,
 * breaking ties by the adapter's sort key; the adapter must be a ProductAdapter.
 */
package app.common;

import de.talnolor.ui.view.BarGraphProductsView;

import java.util.Comparator;

/**
 * Comparator to sort BarGraph bars
 */
public class BarSortComparator implements Comparator {

    public final BarGraphData chart;

    public BarSortComparator(BarGraphData chart)  {
        this.chart = chart;
    }

    @Override
    public int compare(Object o, Object o1) {
        Integer rank1 = ((BarGraphProductsView.ProductAdapter) chart.adapter).getRank((int) o);
        Integer rank2 = ((BarGraphProductsView.ProductAdapter) chart.adapter).getRank((int) o1);
        // For example, ranks 3 and 1 give 2, so the first index sorts after the second.
        int result = rank1 - rank2;
        if (result == 0) {
            Integer sortKey1 = ((BarGraphProductsView.ProductAdapter) chart.adapter).getSortKey((int) o);
            Integer sortKey2 = ((BarGraphProductsView.ProductAdapter) chart.adapter).getSortKey((int) o1);
            result = sortKey1 - sortKey2;
        }
        return result;
    }
}
