/*
 * Reacts to a location change by looking up the network maps for that station. It hands them to
 * the fragment's line list adapter and shows the lines section only when at least one map was
 * found.
 */
package app.location.lines;

import app.livemap.NetworkMapManager;
import app.map.overlay2.NetworkMap;
import app.common.ViewUtilsKt;

import de.talnolor.data.Location;

import androidx.lifecycle.Observer;

import java.util.List;

public class LinesObserver implements Observer {

    public final LocationInfoFragment fragment;

    public LinesObserver(LocationInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object o) {

        Location location = (Location) o;

        List<NetworkMap> networks;
        if (location != null) {
            networks = NetworkMapManager.findPlans(fragment.getContext(), null,
                    String.valueOf(location.getStationNumber()));
        } else {
            // Without a location, the lookup uses the literal "0" as the station number.
            networks = NetworkMapManager.findPlans(fragment.getContext(), null, "0");
        }

        fragment.lineListAdapter.networks = networks;
        fragment.lineListAdapter.notifyDataChanged();

        ViewUtilsKt.setVisibleSimple(fragment.linesSection, networks.size() > 0);

    }
}
