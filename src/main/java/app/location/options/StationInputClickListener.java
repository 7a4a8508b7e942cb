package app.location.options;

import android.view.View;

import app.datetime.LocationSearchFragment;
import app.core.TalnolorBaseActivity;

/**
 * Opens the location search for the stop of the board; the stop chosen there is taken in.
 */
public class StationInputClickListener implements View.OnClickListener {
    public final StationTableRequestFragment fragment;

    public StationInputClickListener(StationTableRequestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        LocationSearchFragment.LocationSearchBuilder builder = new LocationSearchFragment.LocationSearchBuilder(
                view.getContext(), fragment, new StationTableRequestFragment.WeakLocationListener(fragment.suggestionHelper, view));
        builder.config.requestCode = 100;
        fragment.getNavigator().navigateTo(builder.build(), fragment, TalnolorBaseActivity.MODE_FORWARD);
    }
}
