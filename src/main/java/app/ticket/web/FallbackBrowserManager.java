package app.ticket.web;

import android.content.Context;

import app.common.AppUtils;

/**
 * Browser manager used when no other implementation can be loaded; opens URLs via {@link AppUtils#viewUri}.
 */
public class FallbackBrowserManager implements BrowserManager {

    @Override
    public void onAttach(Context context) {
        // Nothing to do here
    }

    @Override
    public void onDetach(Context context) {
        // Nothing to do here
    }

    @Override
    public boolean openExternal(Context context, String url) {
        if (url != null) {
            return AppUtils.viewUri(context, url, 0);
        }
        return false;
    }
}
