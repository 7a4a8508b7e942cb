package app.base.controller.suggestion;

import app.core.AppComponents;
import app.events.request.LocationChangeListener;
import app.events.request.ObservableState;
import core.shared.request.input.InputCallback;
import app.stationinput.ConnectionRequest;
import app.ui.base.BaseFragment;

import de.talnolor.data.Location;

/**
 * Takes the locations the user picks for a station board request (from the history, the map,
 * the nearby stops or the current position) into the request and tells the listener, which may
 * start the search. A null location clears the station.
 */
public class SuggestionHelper implements InputCallback {

    /** Column of a location picked from the suggestions or history. */
    public static final int COLUMN_SUGGESTION = 100;
    /** Column of the current position or nearby stops. */
    public static final int COLUMN_POSITION = 200;

    public final AppComponents components;
    public final BaseFragment fragment;
    public final ObservableState<ConnectionRequest> requestHolder;
    public final LocationChangeListener listener;

    public SuggestionHelper(AppComponents components, BaseFragment fragment,
                            ObservableState<ConnectionRequest> requestHolder, LocationChangeListener listener) {
        this.components = components;
        this.fragment = fragment;
        this.requestHolder = requestHolder;
        this.listener = listener;
    }

    @Override
    public void onLocationSelected(Location location, int column) {
        ConnectionRequest request = requestHolder.getValue();
        request.start = location;
        requestHolder.setValue(request);
        if (location != null && listener != null) {
            listener.onLocationChanged(column == COLUMN_POSITION
                    ? LocationChangeListener.LocationSource.LAST_LOCATION
                    : LocationChangeListener.LocationSource.ANY);
        }
    }
}
