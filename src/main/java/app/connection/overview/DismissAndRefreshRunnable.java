/*
 * Runs on the main thread after a subscription succeeds: it dismisses the dialog, refreshes the
 * view's subscription state and, when the fragment's commute trip is not paused today, starts a
 * pause through runPushAction.
 */
package app.connection.overview;

public class DismissAndRefreshRunnable implements Runnable {

    public final ConnectionSubscribeCallback callback;

    public DismissAndRefreshRunnable(ConnectionSubscribeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.dialog.dismiss();
        callback.view.refreshSubscriptionState();
        if (!callback.fragment.commuteTrip.isPausedToday()) {
            ConnectionResultsFragment.runPushAction(callback.fragment, true);
        }
    }
}
