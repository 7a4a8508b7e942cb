package de.talnolor.ui.view;

import java.util.ArrayList;
import java.util.List;

/**
 * The bar graph of products. Its adapter tells each bar's rank and sort key by the bar's index.
 */
public class BarGraphProductsView {

    /**
     * The products of the graph, one bar each: the rank orders the bars, the sort key breaks ties.
     */
    public static class ProductAdapter {
        private final List<Integer> ranks = new ArrayList<>();
        private final List<Integer> sortKeys = new ArrayList<>();

        public ProductAdapter(List<Integer> ranks, List<Integer> sortKeys) {
            this.ranks.addAll(ranks);
            this.sortKeys.addAll(sortKeys);
        }

        public Integer getRank(int index) {
            return ranks.get(index);
        }

        public Integer getSortKey(int index) {
            return sortKeys.get(index);
        }
    }
}
