package app.fenlaza.listeners;

import androidx.lifecycle.Observer;

/**
 * Takes the board's grouped mode into the fragment and shows it.
 */
public class GroupModeObserver implements Observer<Boolean> {
    public final StationTableFragment fragment;

    public GroupModeObserver(StationTableFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean value) {
        fragment.groupedMode = Boolean.TRUE.equals(value);
        fragment.updateViews();
    }
}
