package app.core.push.alert;

import android.widget.Toast;

import app.push2.ProgressListener;

import de.talnolor.notification.service.PushNotificationService;

/**
 * Ends a "pause for today" that a notification action started: releases the service's wake lock
 * once the server answered and tells of a failure.
 */
public class PauseTodayCallback implements ProgressListener {

    public final PushNotificationService service;

    public PauseTodayCallback(PushNotificationService service) {
        this.service = service;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess() {
        release();
    }

    @Override
    public void onError(final CharSequence message) {
        release();
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() ->
                Toast.makeText(service.getApplicationContext(), message, Toast.LENGTH_LONG).show());
    }

    public final void release() {
        if (service.wl != null && service.wl.isHeld()) {
            service.wl.release();
        }
    }
}
