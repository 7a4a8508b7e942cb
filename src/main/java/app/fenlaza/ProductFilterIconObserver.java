/*
 * Passes the selected products value to the overlay options and switches the options menu icon
 * between the active and the plain filter icon. It then invalidates the menu so the new icon is
 * drawn.
 */
package app.fenlaza;

import androidx.lifecycle.Observer;

public class ProductFilterIconObserver implements Observer<Integer> {

    public final StationTableOverviewFragment fragment;

    public ProductFilterIconObserver(StationTableOverviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Integer products) {
        // Null counts as 0, which gives the plain icon.
        int value = products != null ? products : 0;
        this.fragment.overlayOptions.setSelectedProducts(value);
        // Update the menu item
        if (value != 0) {
            // Any nonzero value selects the active icon, including a negative one.
            this.fragment.optionsItem.setIconResId(de.talnolor.android.R.drawable.haf_action_stationtable_filter_active);
        } else {
            this.fragment.optionsItem.setIconResId(de.talnolor.android.R.drawable.haf_action_stationtable_filter);
        }
        this.fragment.getActivity().invalidateOptionsMenu();
    }
}
