package app.push.reminder;

import android.view.View;

/**
 * Opens the selection of what the subscription is to report (its monitor flags).
 */
public class TypeClickListener implements View.OnClickListener {
    public final PushSubscribeScreen screen;

    public TypeClickListener(PushSubscribeScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        screen.typeSelector = new MonitorFlagsScreen(PushSubscribeScreen.getComponents(screen), screen, screen.subscription);
        PushSubscribeScreen.getComponents(screen).getNavigator().navigateTo(screen.typeSelector, screen, 7);
    }
}
