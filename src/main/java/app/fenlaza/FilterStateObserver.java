/*
 * Copies the filter-enabled flag onto the options menu item.
 */
package app.fenlaza;

import androidx.lifecycle.Observer;

/**
 * Enables the filter menu item only while filtering is possible.
 */
public class FilterStateObserver implements Observer<Boolean> {
    public final StationTableOverviewFragment fragment;

    public FilterStateObserver(StationTableOverviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean enabled) {
        // optionsItem is set in onAttach, and while it is null the change is dropped. A null value
        // disables the item.
        if (fragment.optionsItem != null) {
            fragment.optionsItem.setEnabled(Boolean.TRUE.equals(enabled));
        }
    }
}
