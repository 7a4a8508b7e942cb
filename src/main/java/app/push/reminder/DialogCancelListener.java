/*
 * Forwards a cancel of the dialog this listener is attached to to the stored Cancellable, so
 * backing out of the dialog also stops the operation it tracks.
 */
package app.push.reminder;

import android.content.DialogInterface;

import app.net.http.Cancellable;

public class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final PushSubscribeScreen screen;
    public final Cancellable dismissHandler;

    public DialogCancelListener(PushSubscribeScreen push2Screen, Cancellable dismissHandler) {
        this.screen = push2Screen;
        this.dismissHandler = dismissHandler;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dismissHandler.cancel();
    }
}
