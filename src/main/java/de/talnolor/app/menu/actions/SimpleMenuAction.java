package de.talnolor.app.menu.actions;

import app.ui.base.MenuAction;

/**
 * A menu action that runs the given code when its menu item is selected.
 */
public class SimpleMenuAction extends MenuAction {
    private final Runnable action;

    public SimpleMenuAction(Runnable action, int titleResId) {
        super(titleResId);
        this.action = action;
    }

    @Override
    public void execute() {
        if (action != null) {
            action.run();
        }
    }
}
