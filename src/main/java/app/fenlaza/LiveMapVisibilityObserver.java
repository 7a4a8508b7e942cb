/*
 * Switches the station table between its list and its live map when the map visibility flag
 * changes. The list and map menu items are set opposite to each other, and the map fragment is
 * added to or removed from its container. When the map is shown, it is centred on the start
 * location of the current departure request, if there is one.
 */
package app.fenlaza;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import app.stationinput.ConnectionRequest;

import de.talnolor.common.R;
import de.talnolor.data.Location;

public class LiveMapVisibilityObserver implements Observer<Boolean> {
    public final StationTableOverviewFragment fragment;

    public LiveMapVisibilityObserver(StationTableOverviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean visible) {
        fragment.listItem.setVisible(visible != null ? visible : false);
        // Null leaves the map item visible and the list item hidden, matching the else branch
        // below.
        fragment.mapItem.setVisible(visible != null ? !visible : true);
        if(visible != null && visible) {
            FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_stationtable_livemap, fragment.mapScreen);
            transaction.commit();
            fragment.addChildFragment(fragment.mapScreen);
            // Both the request and its start location may be null, and either one skips centring.
            ConnectionRequest entry = fragment.viewModel.stationTableViewModel.sources.departureSettings.getValue();
            if(entry != null) {
                Location where = entry.start;
                if(where != null) {
                    fragment.mapScreen.centerOn(where, true);
                }
            }
        } else {
            // Any value other than true, including null, removes the map fragment.
            FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
            transaction.remove(fragment.mapScreen);
            transaction.commit();
            fragment.removeChildFragment(fragment.mapScreen);
        }
    }
}
