package app.fenlaza.listeners;

import androidx.lifecycle.Observer;

import app.push.subscription.ItemList;

/**
 * New journeys of the board: the screen is tracked once they are there, and the views follow.
 */
public class JourneysObserver implements Observer<ItemList> {
    public final StationTableFragment fragment;

    public JourneysObserver(StationTableFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(ItemList journeys) {
        if (journeys != null) {
            fragment.trackScreenIfNeeded();
        }
        fragment.updateViews();
    }
}
