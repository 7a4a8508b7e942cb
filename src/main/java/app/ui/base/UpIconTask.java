package app.ui.base;

import androidx.appcompat.app.ActionBar;

/**
 * Sets the action bar's up indicator if the navigation stack holds more than one entry.
 */
public class UpIconTask implements Runnable {

    public final BaseFragment fragment;
    public final int iconResId;

    public UpIconTask(BaseFragment fragment, int iconResId) {
        this.fragment = fragment;
        this.iconResId = iconResId;
    }

    @Override
    public void run() {
        ActionBar actionBar = fragment.appComponents.getEventBus().getSupportActionBar();
        // Nothing is done for a single-entry stack or without an action bar. appComponents must be
        // set before this runs.
        if (actionBar != null && fragment.appComponents.getNavigator().getStack(fragment.appComponents.getNavigator().getCurrentStack()).size() > 1) {
            actionBar.setHomeAsUpIndicator(iconResId);
        }
    }
}
