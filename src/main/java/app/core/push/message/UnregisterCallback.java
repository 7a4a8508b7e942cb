package app.core.push.message;

import android.content.Intent;

import app.push2.ProgressListener;

import de.talnolor.notification.messaging.PushMessageHandler;

/**
 * Waits for the server request on the message's subscription, then shows the message; a failed
 * request rejects it.
 */
public class UnregisterCallback implements ProgressListener {

    public final PushMessageHandler handler;
    public final PushMessage message;

    public UnregisterCallback(PushMessageHandler handler, PushMessage message) {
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
