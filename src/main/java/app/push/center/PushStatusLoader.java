/*
 * Syncs push status with the server through the push client and reports the outcome to a
 * PushStatusScreen. Every UI call is posted to that screen's handler.
 */
package app.push.center;

import android.content.Context;

import app.net.http.Cancellable;
import app.net.http.HttpRequester;
import app.net.http.PushUtils;
import app.push.reminder.PushStatusScreen;
import app.push2.ProgressListener;

public class PushStatusLoader {

    public Cancellable progressDialog;
    public Context context;
    public PushStatusView view;

    public PushStatusLoader(Context context, PushStatusView view) {
        this.context = context;
        this.view = view;
    }

    public void load(boolean showProgress) {
        // Any earlier sync still in flight is cancelled first, so repeated load calls leave only
        // the newest request running.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        HttpRequester request = new HttpRequester(context);
        // Keeping the requester as the Cancellable lets the next load abort it. view must be a
        // PushStatusScreen, or the callbacks throw ClassCastException.
        this.progressDialog = request;
        PushUtils.createPushClient(context, request).syncPush(new PushStatusCallback(), showProgress);
    }

    public class PushStatusCallback implements ProgressListener {

        @Override
        public void onSuccess() {
            ((PushStatusScreen) view).handler.post(() -> ((PushStatusScreen) view).hideProgress());
        }

        @Override
        public void onError(final CharSequence error) {
            ((PushStatusScreen) view).handler.post(() -> ((PushStatusScreen) view).showError(error));
        }

        @Override
        public void onRetry() {
            ((PushStatusScreen) view).handler.post(() -> ((PushStatusScreen) view).showRetry());
        }
    }

    public interface PushStatusView{


    }

}
