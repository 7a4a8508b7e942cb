/*
 * Relays the progress of a connection subscription request to the main thread. onStart shows the
 * progress dialog, and onError dismisses it and shows a toast. onSuccess dismisses it, refreshes
 * the row's subscription state and may pause the commute trip for today. The three fields are read
 * by those runnables.
 */
package app.connection.overview;

import android.app.ProgressDialog;

import app.push2.ProgressListener;
import app.common.AppUtils;

import de.talnolor.ui.view.ConnectionView;

public class ConnectionSubscribeCallback implements ProgressListener {

    public final ConnectionResultsFragment fragment;
    public final ProgressDialog dialog;
    public final ConnectionView view;

    public ConnectionSubscribeCallback(ConnectionResultsFragment fragment, ProgressDialog dialog, ConnectionView view) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.view = view;
    }

    @Override
    public void onError(CharSequence errorMessage) {
        AppUtils.runOnMainThread(new ShowToastRunnable(this, errorMessage));
    }

    @Override
    public void onSuccess() {
        AppUtils.runOnMainThread(new DismissAndRefreshRunnable(this));
    }

    @Override
    public void onStart() {
        AppUtils.runOnMainThread(new ShowProgressRunnable(this));
    }
}
