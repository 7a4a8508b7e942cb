/*
 * Stops the fragment's swipe-refresh spinner when a map refresh succeeds or finishes. The spinner
 * is skipped when it is null.
 */
package app.map.listeners;

import android.os.Handler;
import android.os.Looper;

import app.callback2.ProgressListener;
import app.events.request.RequestError;

public class RefreshDoneCallback implements ProgressListener {

    public final NetworkMapFragment fragment;

    public RefreshDoneCallback(NetworkMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(RequestError error) {
        // Posting to the main looper lets these callbacks arrive on any thread, because the view
        // may only be changed on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fragment.swipeRefresh != null) {
                fragment.swipeRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onFinish() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fragment.swipeRefresh != null) {
                fragment.swipeRefresh.setRefreshing(false);
            }
        });
    }
}
