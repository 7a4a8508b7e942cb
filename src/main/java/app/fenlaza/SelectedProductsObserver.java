/*
 * Passes each selected products value to the filter bar. Null is replaced with 0, so unboxing
 * cannot throw.
 */
package app.fenlaza;

import androidx.lifecycle.Observer;

import de.talnolor.ui.view.ProductFilterBar;

public class SelectedProductsObserver implements Observer<Integer> {
    public final StationTableOverviewFragment fragment;
    public final ProductFilterBar filterBar;

    public SelectedProductsObserver(StationTableOverviewFragment fragment, ProductFilterBar filterBar) {
        this.fragment = fragment;
        this.filterBar = filterBar;
    }

    @Override
    public void onChanged(Integer value) {
        value = value != null ? value : 0;
        filterBar.setSelectedProducts(value);
    }
}
