/*
 * A stateless one-argument function for the station table store's modify. It clears only the
 * request's start field and returns Unit.
 */
package app.startup.tasks;


import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Resets the location of a station table request.
 */
public final class ResetStationTableInputAction extends Lambda<Unit> implements Function1<app.stationinput.ConnectionRequest, Unit> {

    public static final ResetStationTableInputAction INSTANCE = new ResetStationTableInputAction();

    public ResetStationTableInputAction() {
        super(1);
    }

    @Override
    public Unit invoke(app.stationinput.ConnectionRequest it) {
        it.start = null;
        return Unit.INSTANCE;
    }
}
