package app.push.reminder;

import android.view.View;

import app.ui.base.BaseFragment;
import app.core.Navigator;
import app.util.AppUtils;

/**
 * a listener that saves the selected monitor flags to the
 * subscription and returns to the parent screen.
 */
public class MonitorFlagsSaveListener implements View.OnClickListener {

    public final MonitorFlagsScreen screen;

    public MonitorFlagsSaveListener(MonitorFlagsScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        // The flags are written into the subscription before leaving, so the parent screen sees
        // them when it is shown again.
        AppUtils.saveMonitorFlags(screen.getContext(),
                screen.subscription, screen.checkBoxes);
        Navigator navigator = screen.appComponents.getNavigator();
        BaseFragment parentScreen = screen.parentScreen;
        navigator.navigateTo(parentScreen, parentScreen, 9);
    }
}
