/*
 * Toggles the fragment's options menu item to match a visibility flag. Null counts as hidden, so
 * unboxing never throws.
 */
package app.fenlaza;

import androidx.lifecycle.Observer;

public class FilterIconVisibilityObserver implements Observer<Boolean> {

    public final StationTableOverviewFragment fragment;

    public FilterIconVisibilityObserver(StationTableOverviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean visible) {
        boolean value = visible != null ? visible : false;
        fragment.optionsItem.setVisible(value);
    }
}
