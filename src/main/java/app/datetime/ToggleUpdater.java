/*
 * Syncs the location search list with the fragment's showProgress flag: while progress shows, the
 * results header is hidden and the progress view is visible, and the reverse otherwise.
 */
package app.datetime;

import app.common.ViewUtilsKt;

public class ToggleUpdater implements Runnable {
    public final LocationSearchFragment fragment;

    public ToggleUpdater(LocationSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.resultsAdapter.headerVisible = !this.fragment.showProgress;
        // Redraws the list so the new header flag takes effect.
        this.fragment.resultsAdapter.notifyDataSetChanged();
        ViewUtilsKt.setVisible(this.fragment.progressView, this.fragment.showProgress);
    }
}
