package app.startup.tasks;

import app.core.data.request.stationtable.StationTableRequest;

import l.Unit;
import l.n.a.Function1;
import l.n.b.Lambda;

/**
 * Resets the location of a station table request.
 */
public final class ResetStationTableInputAction extends Lambda implements Function1<StationTableRequest, Unit> {

    /**
     * The action holds no state, so one shared instance serves every modify call.
     */
    public static final ResetStationTableInputAction INSTANCE = new ResetStationTableInputAction();

    public ResetStationTableInputAction() {
        super(1);
    }

    @Override
    public Unit invoke(StationTableRequest it) {
        // Only the location is cleared; other request fields stay.
        it.location = null;
        return Unit.a;
    }
}
