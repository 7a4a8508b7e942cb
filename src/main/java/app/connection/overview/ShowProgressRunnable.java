/*
 * Runs on the main thread when a subscription request starts; it sets the dialog text from the
 * fragment's context and shows the dialog the callback owns.
 */
package app.connection.overview;

import de.talnolor.common.R;

public class ShowProgressRunnable implements Runnable {

    public final ConnectionSubscribeCallback callback;

    public ShowProgressRunnable(ConnectionSubscribeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.dialog.setMessage(callback.fragment.getContext().getString(R.string.haf_pushdialog_set_connection_alert));
        callback.dialog.show();
    }
}
