package app.fenlaza.listeners;

import androidx.lifecycle.Observer;

/**
 * Shows the board's title (departures or arrivals) as the screen title.
 */
public class TitleObserver implements Observer<String> {
    public final StationTableFragment fragment;

    public TitleObserver(StationTableFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(String title) {
        if (title != null && fragment.isPrimaryTab) {
            fragment.setTitleText(title);
        }
    }
}
