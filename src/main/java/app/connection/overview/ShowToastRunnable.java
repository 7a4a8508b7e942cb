/*
 * Runs on the main thread after a subscription request fails; it dismisses the callback's progress
 * dialog, then shows the error message as a short toast in the fragment's context.
 */
package app.connection.overview;

import android.widget.Toast;

public class ShowToastRunnable implements Runnable {

    public final ConnectionSubscribeCallback callback;
    public final CharSequence message;

    public ShowToastRunnable(ConnectionSubscribeCallback callback, CharSequence message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        callback.dialog.dismiss();
        Toast.makeText(callback.fragment.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
