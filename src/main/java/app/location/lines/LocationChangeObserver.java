/*
 * Rebinds the fragment's products adapter to a newly emitted location. It rebuilds the product
 * groups from the line-list group array, or clears them for null, and then refreshes the tablet
 * map.
 */
package app.location.lines;

import app.common.ProductGroupHelper;

import de.talnolor.common.R;
import de.talnolor.data.Location;

import androidx.lifecycle.Observer;

public class LocationChangeObserver implements Observer {

    public final LocationInfoFragment fragment;

    public LocationChangeObserver(LocationInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object o) {
        Location location = (Location) o;

        LocationProductsAdapter adapter = fragment.productsAdapter;
        // This is the same monitor used by the adapter's synchronized getCount, getView and
        // updateEmptyView, so none of them sees a new location paired with old groups.
        synchronized (adapter) {
            adapter.location = location;
            if (location != null) {
                adapter.groups = new ProductGroupHelper(adapter.context, R.array.haf_prodgroups_line_list, location);
            } else {
                adapter.groups = null;
            }
            adapter.notifyDataChanged();
        }
        fragment.getTabletMapHost().refresh();

    }
}
