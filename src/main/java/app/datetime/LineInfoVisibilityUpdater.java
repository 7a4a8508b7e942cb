/*
 * Main-thread runnable that switches the line info screen between loading and content: in loading
 * mode the list is gone and the loading view shows progress, otherwise the reverse.
 */
package app.datetime;

import android.view.View;

public class LineInfoVisibilityUpdater implements Runnable {
    public final LineInfoFragment fragment;
    // true while loading: hides the message list and shows the loading view
    public final boolean visible;

    public LineInfoVisibilityUpdater(LineInfoFragment fragment, boolean visible) {
        this.fragment = fragment;
        this.visible = visible;
    }

    @Override
    public void run() {
        // Each view is checked on its own because these fields stay null until the view has been
        // created.
        if (this.fragment.listView != null) {
            this.fragment.listView.setVisibility(this.visible ? View.GONE : View.VISIBLE);
        }
        if (this.fragment.loadingView != null) {
            this.fragment.loadingView.setVisibility(this.visible ? View.VISIBLE : View.GONE);
            this.fragment.loadingView.setProgressMode(this.visible);
        }
    }
}
