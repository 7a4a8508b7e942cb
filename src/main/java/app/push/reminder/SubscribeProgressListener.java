/*
 * Reports a subscription request's progress through the given progress dialog, with each callback
 * posting its work to the main thread. Start sets the message and shows the dialog. Error
 * dismisses it and toasts the message. Success dismisses it, navigates to the screen's parent and
 * then calls the screen's SubscribeCallback.
 */
package app.push.reminder;

import android.app.ProgressDialog;
import android.widget.Toast;

import app.common.AppUtils;
import app.push2.ProgressListener;

import de.talnolor.common.R;

public class SubscribeProgressListener implements ProgressListener {
    public final PushSubscribeScreen screen;
    public final ProgressDialog progressDialog;

    public SubscribeProgressListener(PushSubscribeScreen pushSubscribeScreen, ProgressDialog progressDialog) {
        this.screen = pushSubscribeScreen;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onError(final CharSequence charSequence) {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                Toast.makeText(screen.getContext(), charSequence, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onSuccess() {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                // Navigation is requested before the callback runs, so the callback sees the
                // parent screen already on its way back.
                PushSubscribeScreen.getComponents(screen).getNavigator().navigateTo(screen.parentScreen, screen.parentScreen, 9);

                screen.callback.onSubscribed(screen);
            }
        });
    }

    @Override
    public void onStart() {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setMessage(screen.getContext().getString(R.string.haf_pushdialog_delete_connection_alert));
                progressDialog.show();
            }
        });
    }
}
