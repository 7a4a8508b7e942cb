/*
 * On click, sends an update for the interval's subscription id, with progress reported through
 * PushRequestCallback, and records an alarm tracking event for the subscription's type.
 */
package app.push.reminder;

import android.content.Context;
import android.view.View;

import app.net.http.HttpRequester;
import app.net.http.PushUtils;
import app.util.AppUtils;

/**
 * Cancels a pending request and sends a new one
 * with the id of the subscription.
 */
public class RefreshClickListener implements View.OnClickListener {

    public final PushIntervalScreen fragment;

    public RefreshClickListener(PushIntervalScreen intervalScreen) {
        this.fragment = intervalScreen;
    }

    @Override
    public void onClick(View v) {
        // The request field is shared with ReloadClickListener, so any earlier request stored on
        // the screen, from either listener, is cancelled before the field is replaced.
        if (fragment.request != null) {
            fragment.request.cancel();
        }
        Context context = fragment.getContext();
        fragment.request = new HttpRequester(context);

        PushUtils.createPushClient(fragment.getContext(), fragment.request).updatePush(
                fragment.interval.getId(),
                new PushRequestCallback(fragment));
        AppUtils.trackAlarmType(4, fragment.interval.getType());
    }
}
