/*
 * Builds a LocationPermissionChecker for the planner's appContext. TripSearchScreen keeps this
 * factory behind the lazy compactSupplier, so no checker is created until updateCurrentPosition
 * first reads it.
 */
package app.tripplanner.search;

import app.permission.LocationPermissionChecker;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CompactDialogSupplier extends Lambda<LocationPermissionChecker> implements Function0<LocationPermissionChecker> {

    public final TripSearchScreen planner;

    public CompactDialogSupplier(TripSearchScreen tripSearchScreen) {
        super(0);
        this.planner = tripSearchScreen;
    }

    @Override
    public LocationPermissionChecker invoke() {
        return new LocationPermissionChecker(this.planner.appContext);
    }


}
