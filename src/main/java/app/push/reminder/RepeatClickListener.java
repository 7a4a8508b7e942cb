/*
 * On each click, builds a new weekday selection screen for the subscription being edited, keeps it
 * in the subscribe screen's weekdaySelector and navigates there.
 */
package app.push.reminder;

import android.view.View;

/**
 * Opens the weekday selection of the subscription being edited.
 */
public class RepeatClickListener implements View.OnClickListener {
    public final PushSubscribeScreen screen;

    public RepeatClickListener(PushSubscribeScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        // A fresh selector replaces any earlier one each time the row is clicked.
        screen.weekdaySelector = new RepeatScreen(PushSubscribeScreen.getComponents(screen), screen, screen.subscription);
        PushSubscribeScreen.getComponents(screen).getNavigator().navigateTo(screen.weekdaySelector, screen, 7);
    }
}
