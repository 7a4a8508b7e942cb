package app.location;

import app.common.AppUtils;
import app.core.AppComponents;
import app.events.request.ObservableState;
import app.home.HomeSelectListener;
import app.stationinput.ConnectionRequest;
import app.ui.base.BaseFragment;

import de.talnolor.data.Location;

/**
 * Takes the stop chosen in the location search of the station board options as the board's
 * direction and writes it into the observed request, so the option rows refresh. A further
 * listener, when given, hears of the choice after the request is updated.
 */
public class StationPresenter implements HomeSelectListener {
    public final AppComponents components;
    public final BaseFragment screen;
    public final ObservableState<ConnectionRequest> state;
    public final HomeSelectListener next;

    public StationPresenter(AppComponents components, BaseFragment screen,
                            ObservableState<ConnectionRequest> state, HomeSelectListener next) {
        this.components = components;
        this.screen = screen;
        this.state = state;
        this.next = next;
    }

    @Override
    public void onLocationSelected(final Location location, final int requestCode) {
        if (location == null) {
            return;
        }
        // LiveData is set on the main thread; the search may answer from another one.
        AppUtils.runOnMainThread(() -> {
            ConnectionRequest request = state.getValue();
            request.directions = new Location[]{location};
            state.setValue(request);
            if (next != null) {
                next.onLocationSelected(location, requestCode);
            }
        });
    }
}
