/*
 * Finds the current position once and hands it, resolved to a Location, to the selection callback
 * with requestId. refresh asks the locator for the cached location and resolves it through
 * LocationResolver; without a cached location it requests updates with locationState, and each
 * update calls refresh again. Every refresh cancels the previous task and marks its StopFlag, so
 * late results from older rounds are dropped. stop removes the updates and blocks any further
 * delivery.
 */
package c.a.position;

import android.content.Context;


import app.home.HomeSelectListener;
import app.core.Navigator;
import app.core.position.config.PositionProviderConfig;
import app.core.position.config.ProviderFeature;
import app.core.position.resolve.LocationResolver;
import app.core.position.resolve.ResolveCallback;
import app.store.PlatformKitLoader;
import app.ui.base.BaseFragment;
import app.util.AppUtils;

import de.talnolor.data.Location;

public class PositionProvider implements LocationListener {

    public Context context;
    public BaseFragment listenerRef;
    public final HomeSelectListener callback;
    public final int requestId;
    public final LocationProvider locator;
    /**
     * Copied into locationState only by the constructor; changing it later doesn't reach the
     * request.
     */
    public int timeout = 20000;
    public PositionProviderConfig locationState;
    public LocationResolver filter;
    public boolean stopped = false;
    public LocationProvider.Task session;
    private StopFlag sessionFlag;

    public PositionProvider(Context context, final Navigator navigator, final BaseFragment listenerRef, String title, final HomeSelectListener callback, final int requestId) {
        this.context = context;
        this.listenerRef = listenerRef;
        this.callback = callback;
        this.requestId = requestId;

        this.locator = AppUtils.getLocationService(context);

        PositionProviderConfig s = new PositionProviderConfig(this);
        s.timeout = timeout;
        s.features.add(ProviderFeature.BASIC);
        locationState = s;
        this.filter = new LocationResolver(context);
    }

    public void refresh() {
        synchronized (this) {
            // Clears the stop, so refresh can restart after stop.
            this.stopped = false;
        }

        final PositionProvider.StopFlag flag = new StopFlag(false);

        // Cancels the earlier task and marks its flag, so a resolve already underway for it can't
        // reach the callback.
        if (session != null) {
            session.cancel();
            synchronized (this) {
                sessionFlag.stopped = true;
            }
        }

        final LocationProvider.Task task = locator.createLastLocationTask(new LocationProvider.Callback() {

            public void onLocation(LocationSample sample) {
                if (sample != null) {
                    filter.resolve(sample.getPoint(), LocationResolver.TYPE_CURRENT_POSITION, new ResolveCallback() {
                        @Override
                        public void onResolved(Location location) {
                            location.setFilterAttribute(location.getFilterAttribute(), -1, -1);
                            synchronized (PositionProvider.this) {
                                // Delivery needs both the provider and this round still running.
                                if (!stopped && !flag.stopped) {
                                    callback.onLocationSelected(location, requestId);
                                }
                            }
                        }
                    });
                } else {
                    // With no cached location, falls back to updates, which stay requested until
                    // stop removes them.
                    synchronized (PositionProvider.this) {
                        if (!stopped) {
                            locator.requestUpdates(locationState);
                        }
                    }
                }
            }

        });

        task.run();
        session = task;
        sessionFlag = flag;
    }

    public void stop() {
        synchronized (PositionProvider.this) {
            locator.removeUpdates(locationState);
            stopped = true;
        }
    }

    @Override
    public void onLocation(LocationSample loc) {
        // The sample passed in is not used; each update restarts the whole cached-location lookup.
        refresh();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onError(ErrorCode errorCode) {
        // Reports failure as a null location and shows the error dialog, both posted to the main
        // thread.
        app.common.AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onLocationSelected(null, requestId);
                PlatformKitLoader.platformKit.showLocationServiceErrorDialog(context);
            }
        });
    }

    /**
     * Cancel marker for one refresh round, read and written under the PositionProvider lock.
     */
    public class StopFlag {
        public boolean stopped;

        public StopFlag(boolean stopped) {
            this.stopped = stopped;
        }
    }
}
