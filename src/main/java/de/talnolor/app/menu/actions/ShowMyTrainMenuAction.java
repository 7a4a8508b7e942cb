package de.talnolor.app.menu.actions;

import app.core.Navigator;
import app.ui.base.MenuAction;

import de.talnolor.android.R;

import java.util.function.Supplier;

/**
 * Switches from the trip planner to the "my train" screen (the screens under the tag
 * "my_train"). The navigator is asked for when the action runs.
 */
public class ShowMyTrainMenuAction extends MenuAction {
    private final Supplier<Navigator> navigator;

    public ShowMyTrainMenuAction(Supplier<Navigator> navigator) {
        super(R.string.haf_nav_title_mytrain);
        this.navigator = navigator;
    }

    @Override
    public void execute() {
        Navigator nav = navigator.get();
        if (nav != null) {
            nav.popTo("my_train");
        }
    }
}
