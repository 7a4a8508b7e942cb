/*
 * On accept, converts the repeat screen's checked weekday boxes into the subscription's weekdays
 * and navigates back to the parent screen. The change stays in memory until the interval screen's
 * reload listener sends that same subscription.
 */
package app.push.reminder;

import android.view.View;

import app.ui.base.BaseFragment;
import app.core.Navigator;
import app.util.AppUtils;

/**
 * a listener that saves the selected weekdays to the subscription
 */
public class RepeatSaveListener implements View.OnClickListener {

    public final RepeatScreen screen;

    public RepeatSaveListener(RepeatScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        screen.subscription.setWeekdays(AppUtils.getCheckedWeekdays(screen.checkBoxes));
        Navigator navigator = screen.appComponents.getNavigator();
        BaseFragment parentScreen = screen.parentScreen;
        navigator.navigateTo(parentScreen, parentScreen, 9);
    }
}
