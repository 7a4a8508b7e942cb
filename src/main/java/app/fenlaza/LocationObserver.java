/*
 * Re-emits the view model's entry into its result whenever the observed location changes. The
 * location value only triggers the update.
 */
package app.fenlaza;

import androidx.lifecycle.Observer;

import de.talnolor.data.Location;

public class LocationObserver implements Observer<Location> {
    public final StationTableViewModel viewModel;

    public LocationObserver(StationTableViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onChanged(Location location) {
        viewModel.result.setValue(viewModel.entry);
    }
}
