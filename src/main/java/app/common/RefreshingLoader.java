package app.common;

import android.content.Context;


import c.a.position.LocationProvider;
import app.core.position.request.RequestFactory;
import app.util.AppUtils;

public class RefreshingLoader {
    public LocationProvider loader;

    /**
     * Static, so all instances share one 90-second refresh throttle.
     */
    public static long lastRefreshTime = 0L;

    /**
     * Creates a RefreshingLoader.
     *
     * @param context any valid Context
     */
    public RefreshingLoader(final Context context) {
        this.loader = AppUtils.getLocationService(context);
    }

    /**
     * Updates the loader if it was not updated in the last 90 seconds, then fetches and runs a task.
     *
     * @param level the request to fetch.
     * @return the task that was run.
     */
    public LocationProvider.Task load(final LocationProvider.Request level) {
        long currentElapsedTime = System.currentTimeMillis();
        // Refreshes only when more than 90000 ms (90 s) have passed since the last refresh by any
        // instance.
        if ((currentElapsedTime - lastRefreshTime) > 90000) {
            this.loader.update(RequestFactory.create());
            lastRefreshTime = currentElapsedTime;
        }
        final LocationProvider.Task result = this.loader.fetch(level);
        // The task runs before it is returned.
        result.run();
        return result;
    }
}
