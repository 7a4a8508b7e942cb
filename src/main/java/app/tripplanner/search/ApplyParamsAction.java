/*
 * Wraps a planner and a captured request as a zero-argument Kotlin function, so the request can be
 * re-applied later, for example from a click callback.
 */
package app.tripplanner.search;

import app.connection.ConnectionRequest;
import app.events.request.LocationChangeListener;
import de.talnolor.app.MainConfig;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Stores the given request and notifies the location listener if any input triggers a search.
 */
public final class ApplyParamsAction extends Lambda<Unit> implements Function0<Unit> {

    public final ConnectionRequest params;
    public final TripSearchScreen planner;

    public ApplyParamsAction(TripSearchScreen tripSearchScreen, ConnectionRequest connectionRequest) {
        // The 0 passed to Lambda is the function's arity, matching Function0.
        super(0);
        this.planner = tripSearchScreen;
        this.params = connectionRequest;
    }

    @Override
    public Unit invoke() {
        // The holder must be updated first, because the location listener reads requestHolder to
        // decide whether start and target are both set.
        this.planner.requestHolder.setValue(this.params);
        TripSearchScreen tripSearchScreen = this.planner;
        if (tripSearchScreen.searchTrigger == MainConfig.SearchTriggerMode.ANY_INPUT) {
            // This call is made only in ANY_INPUT mode, which the listener's trigger check accepts
            // for any source, so source ANY is enough to let it start a search.
            tripSearchScreen.getLocationListener().onLocationChanged(LocationChangeListener.LocationSource.ANY);
        }
        return Unit.INSTANCE;
    }
}
