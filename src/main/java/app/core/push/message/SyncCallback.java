package app.core.push.message;

import android.content.Intent;

import app.push2.ProgressListener;

import de.talnolor.notification.messaging.PushMessageHandler;

/**
 * Waits for the subscriptions to be synced with the server, then shows the message; a failed
 * sync rejects it.
 */
public class SyncCallback implements ProgressListener {

    public final PushMessageHandler handler;
    public final PushMessage message;

    public SyncCallback(PushMessageHandler handler, PushMessage message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess() {
        PushMessageHandler.showNotification(handler, message,
                new Intent("de.talnolor.notification.NotificationAction.UPDATE_UI").putExtra("sid", message.getPushId()));
    }

    @Override
    public void onError(CharSequence errorMessage) {
        handler.listener.onError();
    }
}
