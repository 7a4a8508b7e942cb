package app.request.input.combined;

import android.content.Context;

import app.connection.ConnectionRequest;
import app.connection.ConnectionRequestStore;
import app.core.Navigator;
import app.events.request.LocationChangeListener;
import app.events.request.ObservableState;
import app.tripplanner.search.viewmodel.ConnectionRequestViewModel;
import app.ui.base.BaseFragment;

/**
 * Collects what the combined date, time and departure/arrival input of the trip planner needs.
 */
public class CombinedDateTimeDepartureBuilder {
    public final Context context;
    public final Navigator navigator;
    public BaseFragment screen;
    /** Tells which field is in focus while the time is picked. */
    public ConnectionRequestViewModel dateTimeModel;
    /** Shows whether the search is by departure or by arrival. */
    public ConnectionRequestViewModel departureModel;
    /** The planner's listener for changes of the request's locations. */
    public LocationChangeListener locationListener;
    public boolean compactStyle;
    /** The request the input writes into: the planner's shared request unless set otherwise. */
    public ObservableState<ConnectionRequest> requestHolder = ConnectionRequestStore.INSTANCE;

    public CombinedDateTimeDepartureBuilder(Context context, Navigator navigator) {
        this.context = context;
        this.navigator = navigator;
    }
}
