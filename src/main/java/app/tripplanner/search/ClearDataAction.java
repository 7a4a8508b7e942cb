/*
 * Defers one call to AppUtils.openAppSettings with the planner's appContext until the function is
 * invoked, then returns Unit.
 */
package app.tripplanner.search;

import app.common.AppUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Opens the application's settings.
 */
public final class ClearDataAction extends Lambda<Unit> implements Function0<Unit> {
    public final TripSearchScreen planner;

    public ClearDataAction(TripSearchScreen tripSearchScreen) {
        super(0);
        this.planner = tripSearchScreen;
    }

    @Override
    public Unit invoke() {
        AppUtils.openAppSettings(this.planner.appContext);
        return Unit.INSTANCE;
    }
}
