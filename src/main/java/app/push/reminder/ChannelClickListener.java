package app.push.reminder;

import android.view.View;

/**
 * Opens the selection of the channels the subscription's alerts are sent to.
 */
public class ChannelClickListener implements View.OnClickListener {
    public final PushSubscribeScreen screen;

    public ChannelClickListener(PushSubscribeScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        screen.channelScreen = new PushChannelSelectScreen(PushSubscribeScreen.getComponents(screen), screen, screen.subscription);
        PushSubscribeScreen.getComponents(screen).getNavigator().navigateTo(screen.channelScreen, screen, 7);
    }
}
