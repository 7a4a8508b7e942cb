package app.location.options;

import android.view.View;

import androidx.lifecycle.Observer;

/**
 * Shows the options toggle only while the board has options to choose.
 */
public class ToggleObserver implements Observer<Boolean> {
    public final StationTableRequestFragment fragment;

    public ToggleObserver(StationTableRequestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean hasOptions) {
        if (fragment.optionsButton != null) {
            fragment.optionsButton.setVisibility(Boolean.TRUE.equals(hasOptions) ? View.VISIBLE : View.GONE);
        }
    }
}
