package de.talnolor.app.menu.actions;

import app.core.Navigator;
import app.ui.base.MenuAction;

import de.talnolor.android.R;

import java.util.function.Supplier;

/**
 * Switches from the "my train" screen back to the trip planner (the screens under the tag
 * "tripplanner"). The navigator is asked for when the action runs.
 */
public class ShowTripPlannerMenuAction extends MenuAction {
    private final Supplier<Navigator> navigator;

    public ShowTripPlannerMenuAction(Supplier<Navigator> navigator) {
        super(R.string.haf_nav_title_planner);
        this.navigator = navigator;
    }

    @Override
    public void execute() {
        Navigator nav = navigator.get();
        if (nav != null) {
            nav.popTo("tripplanner");
        }
    }
}
