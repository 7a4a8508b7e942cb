package de.talnolor.app.menu.actions;

import de.talnolor.android.R;

/**
 * The "refresh" entry of a screen's menu: shown as an icon where there is room, it runs the given
 * code that loads the screen's content anew.
 */
public class RefreshMenuAction extends SimpleMenuAction {

    public RefreshMenuAction(int priority, Runnable refresh) {
        super(refresh, R.string.haf_action_refresh);
        setIconResId(R.drawable.haf_ic_refresh);
        setPriority(priority);
    }
}
