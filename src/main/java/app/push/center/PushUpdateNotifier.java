/*
 * A ProgressListener that, after a successful push update, broadcasts UPDATE_UI locally through
 * the listener's context; errors and retries are ignored.
 */
package app.push.center;

import android.content.Intent;

import app.push2.ProgressListener;

import de.talnolor.ui.notification.viewmodel.PushUpdateListener;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class PushUpdateNotifier implements ProgressListener {

    public final PushUpdateListener listener;

    public PushUpdateNotifier(PushUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        // LocalBroadcastManager delivers only inside this app's process, so a receiver has to
        // register with it to get the refresh.
        LocalBroadcastManager.getInstance(listener.context).sendBroadcast(new Intent("de.talnolor.notification.NotificationAction.UPDATE_UI"));
    }

    @Override
    public void onError(CharSequence message) {

    }

    @Override
    public void onRetry() {

    }
}
