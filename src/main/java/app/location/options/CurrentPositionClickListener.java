package app.location.options;

import android.view.View;

import app.stationinput.ConnectionRequest;
import de.talnolor.data.Location;

/**
 * Takes the user's current position as the stop of the board request; it is resolved to the
 * nearest stops when the search starts.
 */
public class CurrentPositionClickListener implements View.OnClickListener {
    public final StationTableRequestFragment fragment;

    public CurrentPositionClickListener(StationTableRequestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Location current = new Location(view.getContext().getString(de.talnolor.common.R.string.haf_current_position));
        current.setType(98);
        ConnectionRequest request = new ConnectionRequest(fragment.getRequest());
        request.start = current;
        fragment.requestHolder.setValue(request);
        fragment.notifyStateChanged();
    }
}
