/*
 * Copies the emitted progress flag into the products adapter, treating null as false, and
 * refreshes the empty view so its progress state follows.
 */
package app.location.lines;

import androidx.lifecycle.Observer;

public class ProgressObserver implements Observer {

    public final LocationInfoFragment fragment;

    public ProgressObserver(LocationInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object o) {
        Boolean progress = (Boolean) o;
        LocationProductsAdapter adapter = fragment.productsAdapter;
        adapter.progressMode = progress != null ? progress : false;
        adapter.updateEmptyView();
    }
}
