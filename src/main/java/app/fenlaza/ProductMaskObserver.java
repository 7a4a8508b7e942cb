/*
 * Builds a product mask by OR-ing the product class of every item in a result list. It adds the
 * paging state's initial value and posts the result as the page number.
 */
package app.fenlaza;

import androidx.lifecycle.Observer;

import app.push.subscription.ItemList;
import app.push.subscription.Resource;
import app.fenlaza.listeners.PagingState;

public class ProductMaskObserver implements Observer<Resource<ItemList>> {
    public final StationTableOverviewFragment fragment;

    public ProductMaskObserver(StationTableOverviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Resource<ItemList> result) {
        ItemList list = result != null ? result.data : null;
        int value = 0;
        if ((list != null)) {
            for (int i = 0; i < list.size(); i++) {
                value |= list.get(i).getProductClass();
            }
        }
        PagingState source = fragment.viewModel.pagingState;
        // For example, classes 1 and 4 with an initial value of 2 give 1|4|2 = 7. A null result or
        // an empty list posts just the initial value.
        value |= source.initialPage;
        // postValue lets this run off the main thread.
        source.pageNumber.postValue(value);
    }
}
