package app.core.refresh;

import android.app.Activity;

import app.core.AppComponents;
import app.ui.base.BaseFragment;

/**
 * Brings the visible UI up to date once startup work has changed what it shows: the menu is
 * built again and the current screen's menu actions are updated.
 */
public class UiRefresher {

    public final Activity activity;

    public UiRefresher(Activity activity) {
        this.activity = activity;
    }

    /**
     * Call on the main thread.
     */
    public void refresh() {
        if (activity.isFinishing()) {
            return;
        }
        if (activity instanceof AppComponents) {
            BaseFragment current = ((AppComponents) activity).getNavigator().getCurrentScreen();
            if (current != null) {
                current.invalidateMenu();
            }
        }
        activity.invalidateOptionsMenu();
    }
}
