/*
 * Updates the product filter bar from a products value. The bar is shown only when the value is
 * positive, and it receives the value together with the paging state's page size.
 */
package app.fenlaza;

import androidx.lifecycle.Observer;

import app.common.ViewUtilsKt;

import de.talnolor.ui.view.ProductFilterBar;

public class ProductFilterBarObserver implements Observer<Integer> {
    public final StationTableOverviewFragment fragment;
    public final ProductFilterBar filterBar;

    public ProductFilterBarObserver(StationTableOverviewFragment fragment, ProductFilterBar filterBar) {
        this.fragment = fragment;
        this.filterBar = filterBar;
    }

    @Override
    public void onChanged(Integer value) {
        // Null counts as 0, which hides the bar and passes 0 on.
        value = value != null ? value : 0;
        ViewUtilsKt.setVisibleSimple(filterBar, value > 0);
        filterBar.setAvailableProducts(value, fragment.viewModel.pagingState.pageSize);
    }
}
