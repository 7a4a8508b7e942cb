package app.connection.overview;

import app.tripplanner.search.TripSearchScreen;
import app.ui.base.BaseFragment;

/**
 * A trip planner screen and the fragment that shows it.
 */
public class PlannerScreenPair {
    public final TripSearchScreen planner;
    public final BaseFragment screen;

    public PlannerScreenPair(TripSearchScreen planner, BaseFragment screen) {
        this.planner = planner;
        this.screen = screen;
    }
}
