/*
 * Builds a LocationUpdateListener bound to the given planner. TripSearchScreen keeps it behind the
 * lazy sortModeProvider, and getLocationListener reads it from there.
 */
package app.tripplanner.search;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ListenerFactory extends Lambda<TripSearchScreen.LocationUpdateListener>
        implements Function0<TripSearchScreen.LocationUpdateListener> {
    public final TripSearchScreen planner;

    public ListenerFactory(TripSearchScreen tripSearchScreen) {
        super(0);
        this.planner = tripSearchScreen;
    }

    @Override
    public TripSearchScreen.LocationUpdateListener invoke() {
        // The qualified new is required because LocationUpdateListener is an inner class that
        // reads the planner's searchTrigger and requestHolder.
        return this.planner.new LocationUpdateListener();
    }
}
