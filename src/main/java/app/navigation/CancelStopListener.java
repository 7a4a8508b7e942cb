/*
 * On a click it tells the callback to cancel, when one was given; the dialog and button are
 * ignored.
 */
package app.navigation;

import android.content.DialogInterface;

/**
 * The dialog button that keeps the guidance running.
 */
public class CancelStopListener implements DialogInterface.OnClickListener {
    public final StopNavigationCallback callback;

    public CancelStopListener(StopNavigationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onCancel();
        }
    }
}
