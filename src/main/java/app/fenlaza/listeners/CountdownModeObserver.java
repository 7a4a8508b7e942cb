package app.fenlaza.listeners;

import androidx.lifecycle.Observer;

/**
 * Takes the board's countdown mode into the fragment and shows it.
 */
public class CountdownModeObserver implements Observer<Boolean> {
    public final StationTableFragment fragment;

    public CountdownModeObserver(StationTableFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean value) {
        fragment.countdownMode = Boolean.TRUE.equals(value);
        fragment.updateViews();
    }
}
