package app.fenlaza;

import androidx.lifecycle.Observer;

/**
 * Enables the filter menu item only while filtering is possible.
 */
public class FilterStateObserver implements Observer<Boolean> {
    public final FenlaZaFragment fragment;

    public FilterStateObserver(FenlaZaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean enabled) {
        if (fragment.optionsItem != null) {
            fragment.optionsItem.setEnabled(Boolean.TRUE.equals(enabled));
        }
    }
}
