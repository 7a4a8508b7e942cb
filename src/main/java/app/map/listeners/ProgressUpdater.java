package app.map.listeners;

import android.view.View;

import app.common.ViewUtilsKt;

/**
 * Updates the visibility of the list and its empty view depending on the loading state.
 */
public class ProgressUpdater implements Runnable {
    public final MapListFragment fragment;
    public final boolean loading;

    public ProgressUpdater(MapListFragment fragment, boolean loading) {
        this.fragment = fragment;
        this.loading = loading;
    }


    /**
     * Must run on the main thread and after onCreateView, since it uses emptyView, listView and
     * the list adapter.
     */
    @Override
    public void run() {
        // Show/hide progress spinner on empty view
        this.fragment.emptyView.setProgressMode(this.loading);

        // The empty view is shown while a request is running or if we have no data
        ViewUtilsKt.setVisibleSimple(this.fragment.emptyView, this.loading || (this.fragment.listView.getAdapter().getCount() == 0));

        // The main list view is shown only if we have data. It should be hidden in the background while a request is
        // running to prevent interaction with the old data.
        this.fragment.listView.setVisibility((this.loading || (this.fragment.listView.getAdapter().getCount() <= 0)) ? View.GONE : View.VISIBLE);
    }
}
