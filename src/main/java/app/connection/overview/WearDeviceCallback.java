package app.connection.overview;

import app.common.AppUtils;
import app.wear.WearClient;

/**
 * Answer to the question whether a watch is connected: when one is, the quick actions are shown
 * again, now with the pin-to-watch action.
 */
public class WearDeviceCallback implements WearClient.Callback {
    public final ConnectionDetailsFragment fragment;

    public WearDeviceCallback(ConnectionDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object result) {
        AppUtils.runOnMainThread(() -> {
            if (fragment.isAdded()) {
                fragment.updateViews();
            }
        });
    }

    @Override
    public void onError(int code) {
        // Without a watch the pin action stays hidden, as it is.
    }
}
