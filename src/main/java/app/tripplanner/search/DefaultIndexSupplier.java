/*
 * Reads the planner's routeOptions.sortMode each time it is invoked, so the view model always gets
 * the current value rather than a snapshot.
 */
package app.tripplanner.search;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DefaultIndexSupplier extends Lambda<Integer> implements Function0<Integer> {
    public final TripSearchScreen planner;

    public DefaultIndexSupplier(TripSearchScreen tripSearchScreen) {
        super(0);
        this.planner = tripSearchScreen;
    }

    @Override
    public Integer invoke() {
        return this.planner.routeOptions.sortMode;
    }
}
