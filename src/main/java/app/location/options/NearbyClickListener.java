package app.location.options;

import android.view.View;

import app.datetime.NearbyLocationsScreen;
import de.talnolor.data.Location;
import app.core.TalnolorBaseActivity;

/**
 * Opens the stops near the user's position, as the board's quick input lists them; the stop
 * chosen there becomes the stop of the board, as one chosen in the location search does.
 */
public class NearbyClickListener implements View.OnClickListener {
    public final StationTableRequestFragment fragment;

    public NearbyClickListener(StationTableRequestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Location anywhere = new Location();
        anywhere.setType(98);
        StationTableRequestFragment.WeakLocationListener listener =
                new StationTableRequestFragment.WeakLocationListener(fragment.suggestionHelper, view);
        fragment.getNavigator().navigateTo(
                new NearbyLocationsScreen(fragment.appComponents, null, anywhere, listener::onLocationSelected), fragment, TalnolorBaseActivity.MODE_FORWARD);
    }
}
