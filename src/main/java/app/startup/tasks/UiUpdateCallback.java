/*
 * Progress listener given to a PushRegistrationTask. On success it sends a local broadcast so the
 * UI refreshes; start and error are ignored.
 */
package app.startup.tasks;

import android.content.Intent;

import app.push2.ProgressListener;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class UiUpdateCallback implements ProgressListener {

    public final PushRegistrationTask task;

    public UiUpdateCallback(PushRegistrationTask task) {
        this.task = task;
    }

    /**
     * Asks the UI to refresh by a local broadcast.
     */
    @Override
    public void onSuccess() {
        AppCompatActivity activity = task.getActivity();
        // The task holds its activity weakly, so it may be gone, and then no broadcast is sent.
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity)
                    .sendBroadcast(new Intent("de.talnolor.notification.NotificationAction.UPDATE_UI"));
        }
    }

    @Override
    public void onError(CharSequence message) {
        return;
    }

    @Override
    public void onStart() {
        return;
    }

}
