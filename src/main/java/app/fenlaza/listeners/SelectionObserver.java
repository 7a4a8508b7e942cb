/*
 * Reacts to each change of the board request: only a complete one starts a refresh through the
 * fragment, while the views update on every change, null included.
 */
package app.fenlaza.listeners;

import androidx.lifecycle.Observer;

import app.stationinput.ConnectionRequest;

/**
 * A new board request loads the board again.
 */
public class SelectionObserver implements Observer<ConnectionRequest> {
    public final StationTableFragment fragment;

    public SelectionObserver(StationTableFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(ConnectionRequest request) {
        // A null or incomplete request skips the refresh.
        if (request != null && request.isComplete()) {
            fragment.requestRefresh();
        }
        fragment.updateViews();
    }
}
