/*
 * On click, builds a new RepeatScreen for the interval screen's subscription and stores it in the
 * screen's repeatScreen field. It then navigates there with the interval screen as parent.
 */
package app.push.reminder;

import android.view.View;

import app.core.Navigator;

/**
 * a listener that creates the repeat screen
 */
public class MonitorFlagsOpenListener implements View.OnClickListener {

    public final PushIntervalScreen fragment;

    public MonitorFlagsOpenListener(PushIntervalScreen intervalScreen) {
        this.fragment = intervalScreen;
    }

    @Override
    public void onClick(View v) {
        fragment.repeatScreen = new RepeatScreen(
                fragment.appComponents, fragment, fragment.interval);
        Navigator navigator = fragment.appComponents.getNavigator();
        navigator.navigateTo(fragment.repeatScreen, fragment, 7);
    }
}
