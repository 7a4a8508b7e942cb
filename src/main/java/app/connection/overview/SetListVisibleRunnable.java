package app.connection.overview;

import android.view.View;

/**
 * Shows or hides the trip list, on the main thread.
 */
public class SetListVisibleRunnable implements Runnable {
    public final ConnectionOverviewFragment2 fragment;
    public final boolean visible;

    public SetListVisibleRunnable(ConnectionOverviewFragment2 fragment, boolean visible) {
        this.fragment = fragment;
        this.visible = visible;
    }

    @Override
    public void run() {
        if (fragment.connectionList != null) {
            fragment.connectionList.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
