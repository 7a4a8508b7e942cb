/*
 * Passes the confirming button press of a dialog on to the stop callback, and does nothing when no
 * callback was given.
 */
package app.navigation;

import android.content.DialogInterface;

/**
 * The dialog button that confirms stopping the guidance.
 */
public class ConfirmStopListener implements DialogInterface.OnClickListener {
    public final StopNavigationCallback callback;

    public ConfirmStopListener(StopNavigationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onConfirm();
        }
    }
}
