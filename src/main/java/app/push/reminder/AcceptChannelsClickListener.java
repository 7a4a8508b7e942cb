/*
 * Replaces the subscription's channel list with the ids of the checked boxes, then navigates back
 * to the parent screen.
 */
package app.push.reminder;

import android.view.View;
import android.widget.CheckBox;

import app.push.subscription.PushChannel;
import app.net.http.PushUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the checked channels into the subscription and returns to the screen that opened the
 * selection.
 */
public class AcceptChannelsClickListener implements View.OnClickListener {
    public final PushChannelSelectScreen screen;

    public AcceptChannelsClickListener(PushChannelSelectScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        List<PushChannel> channels = PushUtils.getChannels(screen.getContext());
        List<String> channelIds = new ArrayList<>();
        // Boxes and channels are matched by position, and the loop stops at the shorter list. With
        // three boxes and two channels, the third box is ignored. If no box is checked, an empty
        // list is set.
        for (int i = 0; i < screen.channelCheckBoxes.size() && i < channels.size(); i++) {
            CheckBox checkBox = screen.channelCheckBoxes.get(i);
            if (checkBox.isChecked()) {
                channelIds.add(channels.get(i).getId());
            }
        }
        screen.subscription.setAttributes(channelIds);
        // Uses the same navigation code 9 as the other screens' returns to their parent.
        screen.appComponents.getNavigator().navigateTo(screen.parentScreen, screen.parentScreen, 9);
    }
}
