/*
 * Finds the device position synchronously for the nearby-departures widget. locate starts a
 * location request on a new thread and blocks the caller on waitLock until LocationCallback
 * reports a sample, a stop or an error. The outcome is read from the fields lastPosition and
 * gaveUp, which the callback writes. A first attempt uses a 10 s timeout and a 5 s interval. If
 * the provider stops or the sample is too inaccurate, locate retries once with useLastPosition,
 * which uses the configured last-position validity and a 100 ms interval. NearbyStationsCallback
 * stores a nearby-stations response after clearing every widget's station data.
 */
package app.widget.nearby;

import android.content.Context;

import c.a.position.LocationListener;
import c.a.position.LocationProvider;
import c.a.position.LocationSample;
import app.core.position.config.AccuracyFilter;
import app.core.position.config.PositionProviderConfig;
import app.core.position.config.LocationTimeout;
import app.events.request.ConnectionCallback;
import app.events.request.RequestError;
import app.util.AppUtils;

import de.talnolor.app.MainConfig;

public class PositionLocator {

    public final Context context;

    public final LocationProvider locationService;
    public PositionProviderConfig locationRequest;

    public final    WidgetStationStore storage;

    /**
     * Written only by NearbyStationsCallback.onError.
     */
    public RequestError.ErrorCode lastStatus;

    public LocationSample lastPosition;

    /**
     * Set by LocationCallback.onStop; locate resets it after reading it.
     */
    public boolean         gaveUp = false;
    public final    Object      waitLock;

    public PositionLocator(Context context, LocationProvider locationService, WidgetStationStore storage) {
        this.context = context;
        this.locationService = locationService;
        this.storage = storage;
        this.waitLock = new Object();

    }

    /**
     * Returns POSITION_FOUND, POSITION_INACCURATE or ERROR. Recursion is at most one level deep,
     * because the retry passes true and the true path never recurses.
     */
    public final PositionResult locate(final boolean useLastPosition) {
        Runnable run = () -> {
            int last_position_valid_time_in_min = MainConfig.instance.preferences.getInt("WIDGET_NEARBY_DEPARTURES_LAST_POSITION_VALID_TIME", 5);

            // Example: the default validity of 5 minutes gives 5 * 60 * 1000 = 300000 ms.
            long timeout_for_position_request = useLastPosition ? last_position_valid_time_in_min * 60 * 1000 : 10000;
            long timeslice_for_position_request = useLastPosition ? 100 : 5000;

            PositionProviderConfig request = new PositionProviderConfig(new LocationCallback(locationService));
            request.interval = timeslice_for_position_request;

            LocationTimeout timeoutFilter = new LocationTimeout(timeout_for_position_request);
            request.filters.add(timeoutFilter);

            AccuracyFilter accuracyFilter = new AccuracyFilter(MainConfig.instance.preferences.getInt("WIDGET_NEARBY_DEPARTURES_REQUIRED_ACCURACY", 1000));
            request.filters.add(accuracyFilter);

            // Kept in a field so LocationCallback.onError can restart the same request.
            locationRequest = request;
            locationService.start(locationRequest);
        };

        Thread t = new Thread(run);

        // wait until the location callback reports a result; the request starts while waitLock
        // is held, so its answer can't be notified before the wait begins
        try {
            synchronized (waitLock) {
                t.start();
                waitLock.wait();
            }
        } catch (Exception e) {
        }

        // The provider stopped without a usable answer: a first attempt retries in last-position
        // mode, and a retry returns ERROR.
        if (gaveUp) {
            gaveUp = false;
            return useLastPosition ? PositionResult.ERROR : locate(true);
        }

        // A BINARY accuracy counts when it is non-zero. A METERS accuracy counts when it is at
        // most the required accuracy (1000 by default): 850 m is found, while 1200 m triggers a
        // retry and then POSITION_INACCURATE.
        boolean desiredAccuracy = lastPosition != null &&
                ((lastPosition.getAccuracyUnit() == LocationSample.AccuracyUnit.BINARY && lastPosition.getAccuracy() != 0)
                        || (lastPosition.getAccuracyUnit() == LocationSample.AccuracyUnit.METERS && lastPosition.getAccuracy() <= MainConfig.instance.preferences.getInt("WIDGET_NEARBY_DEPARTURES_REQUIRED_ACCURACY", 1000)));

        if (desiredAccuracy) {
            return PositionResult.POSITION_FOUND;
        } else if (useLastPosition) {
            return PositionResult.POSITION_INACCURATE;
        } else {
            return locate(true);
        }
    }

    public class LocationCallback implements LocationListener {

        /**
         * Each locate call creates a new callback, so a request is retried at most once.
         */
        public boolean retried;
        public final LocationProvider service;

        public LocationCallback(LocationProvider service) {
            this.service = service;
        }

        @Override
        public void onStop() {
            PositionLocator.this.gaveUp = true;
            notifyWaiter();
        }

        @Override
        public void onLocation(LocationSample location) {
            lastPosition = location;
            notifyWaiter();
        }

        @Override
        public synchronized void onError(LocationListener.ErrorCode error) {
            // retry once if the location service was not available yet
            if (error == LocationListener.ErrorCode.ERR_NO_SERVICE && !retried) {
                retried = true;
                try {
                    // Waiting on the callback's own monitor, which the synchronized method holds,
                    // pauses for 500 ms. The early return below does not notify, so locate keeps
                    // waiting for the restarted request.
                    this.wait(500);
                } catch (Exception e) {
                }
                service.start(locationRequest);
                return;
            }
            // Any other error, or a repeated missing service, wakes locate with lastPosition left
            // at whatever it held before.
            notifyWaiter();
        }

        public final void notifyWaiter() {
            synchronized (waitLock) {
                waitLock.notify();
            }
        }
    }

    public class NearbyStationsCallback implements ConnectionCallback {

        @Override
        public void onStart() {
        }

        @Override
        public void onError(RequestError error) {
            PositionLocator.this.lastStatus = error.errorCode;
        }

        @Override
        public void onData(byte[] result) {

            // Station data of all widgets is cleared before the new location list is written.
            storage.clearStationData(AppUtils.getWidgetIds(context, null));
            WidgetStationStore store = PositionLocator.this.storage;

            // A null response removes the stored location list.
            if (result != null) {
                store.dataStore.putBytes("widget.nearbydepartures.locations", result);
            } else {
                store.dataStore.remove("widget.nearbydepartures.locations");
            }

        }

        @Override
        public void onFinished() {
        }
    }

    /**
     * Every constant starts with ErrorCode.NONE; status is a mutable field shared by all users of
     * that constant.
     */
    public enum PositionResult {
        POSITION_FOUND(RequestError.ErrorCode.NONE),
        POSITION_INACCURATE(RequestError.ErrorCode.NONE),
        RESULT_OK(RequestError.ErrorCode.NONE),
        NO_DATA(RequestError.ErrorCode.NONE),
        INET_ERROR(RequestError.ErrorCode.NONE),
        ERROR(RequestError.ErrorCode.NONE);

        public RequestError.ErrorCode status;

        PositionResult(RequestError.ErrorCode none) {
            status = none;
        }
    }
}
