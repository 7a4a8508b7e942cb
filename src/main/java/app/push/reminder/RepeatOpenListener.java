/*
 * On click, builds a MonitorFlagsScreen for the interval screen's subscription and keeps it in the
 * screen's monitorFlagsScreen field. It then navigates there with the interval screen as parent.
 */
package app.push.reminder;

import android.view.View;

import app.core.Navigator;

/**
 * a listener that creates, initializes and shows the screen for the monitor flags
 */
public class RepeatOpenListener implements View.OnClickListener {

    public final PushIntervalScreen fragment;

    public RepeatOpenListener(PushIntervalScreen intervalScreen) {
        this.fragment = intervalScreen;
    }

    @Override
    public void onClick(View v) {
        fragment.monitorFlagsScreen = new MonitorFlagsScreen(
                fragment.appComponents, fragment, fragment.interval);
        Navigator navigator = fragment.appComponents.getNavigator();
        navigator.navigateTo(fragment.monitorFlagsScreen, fragment, 7);
    }
}
