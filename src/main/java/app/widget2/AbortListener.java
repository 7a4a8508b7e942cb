package app.widget2;

import app.events.request.ConnectionCallback;
import app.events.request.RequestError;
import app.common.AppUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Listens to the loading of a location's details for a link: a failure or cancellation aborts the
 * link's handling (the location is then not shown), a failure is also reported to the user.
 */
public class AbortListener implements ConnectionCallback {
    public final UriIntentHandler handler;
    public final AtomicBoolean abort;

    public AbortListener(UriIntentHandler handler, AtomicBoolean abort) {
        this.handler = handler;
        this.abort = abort;
    }

    @Override
    public void onError(RequestError error) {
        if (!abort.getAndSet(true)) {
            AppUtils.runOnMainThread(handler::showLoadError);
        }
    }

    @Override
    public void onCancelled() {
        abort.set(true);
    }

    @Override
    public void onFinished() {
    }
}
