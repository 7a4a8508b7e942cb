package app.fenlaza;

import androidx.lifecycle.Observer;

/**
 * Sets the available products on the filter bar and whether the product filter is visible.
 */
public class ProductFilterAvailabilityObserver implements Observer<Integer> {
    public final StationTableOverviewFragment fragment;

    public ProductFilterAvailabilityObserver(StationTableOverviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Integer value) {
        // null counts as 0. The filter shows only for a positive mask, so 0 or a negative mask
        // hides it.
        value = value != null ? value : 0;
        fragment.overlayOptions.setProductFilterVisibilty(value > 0);
        fragment.overlayOptions.setAvailableProducts(value, fragment.viewModel.pagingState.pageSize);
    }
}
