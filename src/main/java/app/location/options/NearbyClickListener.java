package app.location.options;

import android.view.View;

import app.datetime.LocationsNearbyScreen;
import de.talnolor.data.Location;

/**
 * Opens the stops near the user's position; the stop chosen there becomes the stop of the board.
 */
public class NearbyClickListener implements View.OnClickListener {
    public final StationTableRequestFragment fragment;

    public NearbyClickListener(StationTableRequestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Location current = new Location(view.getContext().getString(de.talnolor.common.R.string.haf_current_position));
        current.setType(98);
        LocationsNearbyScreen.open(fragment.getNavigator(), fragment, current,
                new StationTableRequestFragment.NearbyLocationListener(fragment.suggestionHelper, view, view.getContext()), 0);
    }
}
