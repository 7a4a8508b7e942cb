/*
 * Gets the device location once and reports it, with the request code, to a listener through
 * runOnMainThread. run first asks the provider for the last known location. If there is none, it
 * checks location permission, optionally shows a cancellable progress dialog, and adds a request
 * with timeout 10000. LocationCallback retries once, either after a first ERR_NO_SERVICE or after
 * a first timeout, and otherwise reports null and shows an error dialog. A shared cancelled flag
 * is checked before every delivery and dialog, and pendingRequest is swapped under the fetcher's
 * lock so that cancel removes whichever request is active.
 */
package app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import app.home.HomeSelectListener;
import app.permission.LocationPermissionChecker;
import app.permission.PermissionCheckResult;
import app.permission.PermissionHost;
import app.permission.PermissionRequester;
import app.permission.RationaleHandler;
import c.a.position.LocationListener;
import c.a.position.LocationListener.ErrorCode;
import c.a.position.LocationProvider;
import c.a.position.LocationSample;
import app.core.position.config.PositionProviderConfig;
import app.core.position.resolve.LocationResolver;
import app.util.AppUtils;
import app.store.PlatformKitLoader;

import de.talnolor.common.R;
import de.talnolor.data.Location;

public class LocationFetcher implements Runnable {

    public final Activity activity;
    public final PermissionHost searchRequest;
    public final RationaleHandler callbackHandler;
    public final HomeSelectListener locationCallback;
    public final int requestCode;
    /**
     * May be null; run then reports no location and shows a no-service dialog instead of querying.
     */
    public final LocationProvider locationService;
    /**
     * Starts as a placeholder that is never added to the provider; afterwards it is the request
     * most recently added by replaceLocationRequest.
     */
    public PositionProviderConfig pendingRequest;

    /**
     * Only ever set to true here; once set, every delivery, dialog and new request is skipped.
     */
    public boolean cancelled = false;
    public boolean showProgress = true;
    public boolean showErrorDialogs = true;
    /**
     * Lets the provider's service-error dialog appear even when showErrorDialogs is off.
     */
    public boolean showLocationServiceErrors = false;

    /**
     * Only read and written inside runOnMainThread blocks.
     */
    public ProgressDialog progressDialog;

    public LocationFetcher(Activity activity, PermissionHost searchRequest, RationaleHandler callbackHandler, HomeSelectListener locationCallback, int requestCode) {
        this.activity = activity;
        this.searchRequest = searchRequest;
        this.callbackHandler = callbackHandler;
        this.locationCallback = locationCallback;
        this.requestCode = requestCode;
        this.locationService = AppUtils.getLocationService(activity);

        this.pendingRequest = new PositionProviderConfig(new LocationCallback());
    }

    /**
     * The lock matches the one held around every replaceLocationRequest call, so a concurrent
     * replacement either happens first and is removed here, or sees cancelled and adds nothing.
     */
    public void cancel() {
        synchronized (this) {
            cancelled = true;
            dismissProgress();

            if (locationService != null) {
                locationService.removeRequest(pendingRequest);
            }
        }
    }

    /**
     * The permission outcome goes to onLocationState; once cancelled, no check or request is made.
     */
    public final void startLocationRequest() {
        final PermissionRequester requester = new PermissionRequester(
                searchRequest,
                new LocationPermissionChecker(activity),
                callbackHandler,
                this::onLocationState
        );

        if (!cancelled) {
            requester.checkAndRequest();
        }
    }

    /**
     * Same resolution as fetchLastLocation.
     */
    public final Location locationFrom(Context context, LocationSample sample) {
        LocationResolver internalSource = new LocationResolver(context);
        return internalSource.resolve(sample.getPoint(), 98);
    }

    /**
     * The null result is dropped if the fetcher is cancelled by the time the posted block runs.
     */
    public final void deliverNoLocation() {
        app.common.AppUtils.runOnMainThread(() -> {
            if (!cancelled) {
                locationCallback.onLocationSelected(null, requestCode);
            }
        });
    }

    public final void postLocation(Location location) {
        app.common.AppUtils.runOnMainThread(() -> {
            if (!cancelled) {
                locationCallback.onLocationSelected(location, requestCode);
            }
        });
    }

    /**
     * Posted through runOnMainThread, so the dismissal happens when that block runs; it does
     * nothing if no dialog is showing.
     */
    public final void dismissProgress() {
        app.common.AppUtils.runOnMainThread(() -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        });
    }

    /**
     * On a grant, shows the progress dialog if enabled and adds a fresh request. On a denial,
     * reports null and, if showErrorDialogs is set, explains that permission is missing.
     */
    public void onLocationState(PermissionCheckResult result) {
        if (cancelled) {
            return;
        }

        if (result.allGranted()) {
            if (!cancelled) {
                app.common.AppUtils.runOnMainThread(() -> {
                    if (!cancelled && showProgress) {
                        dismissProgress();
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setTitle(R.string.haf_gps_wait_title);
                        progressDialog.setMessage(activity.getText(R.string.haf_gps_wait_message));
                        progressDialog.setCancelable(true);
                        progressDialog.setCanceledOnTouchOutside(true);
                        // Cancelling by back or by touching outside the dialog goes to
                        // DialogCancelHandler with this fetcher.
                        progressDialog.setOnCancelListener(new DialogCancelHandler(LocationFetcher.this));
                        progressDialog.show();
                    }
                });

                // A new LocationCallback starts with retried false, so this request chain gets
                // exactly one retry.
                PositionProviderConfig locationRequest = new PositionProviderConfig(new LocationCallback());
                // This first attempt uses timeout 10000; onStop's retry uses 20000.
                locationRequest.timeout = 10000L;

                synchronized (this) {
                    if (!cancelled) replaceLocationRequest(this, locationRequest);
                }
            }
        } else {
            // The listener gets null before the permission dialog is posted.
            deliverNoLocation();
            app.common.AppUtils.runOnMainThread(() -> {
                if (!cancelled && showErrorDialogs) {
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.haf_error_current_position_permission_title)
                            .setMessage(R.string.haf_error_current_position_permission)
                            .setPositiveButton(R.string.haf_ok, null)
                            .show();
                }
            });
        }
    }

    /**
     * Called through runOnMainThread by LocationCallback.onError.
     */
    public void showServiceError() {
        if (!cancelled && (showErrorDialogs || showLocationServiceErrors)) {
            PlatformKitLoader.platformKit.showLocationServiceErrorDialog(activity);
        }
    }

    /**
     * Called through runOnMainThread by LocationCallback.onStop after the single retry has also
     * timed out.
     */
    public void showTimeoutDialog() {
        if (!cancelled && showErrorDialogs) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.haf_error_current_position_timeout_title)
                    .setMessage(R.string.haf_error_current_position_timeout)
                    .setPositiveButton(R.string.haf_ok, null)
                    .show();
        }
    }

    @Override
    public void run() {
        // Without a provider there is nothing to query, so the result is null plus a no-service
        // dialog.
        if (locationService == null) {
            deliverNoLocation();
            app.common.AppUtils.runOnMainThread(() -> {
                if (!cancelled) {
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.haf_error_current_position_noservice_title)
                            .setMessage(R.string.haf_error_current_position_noservice)
                            .setPositiveButton(R.string.haf_ok, null)
                            .show();
                }
            });
            return;
        }

        // A null sample, or a cancel, falls through to startLocationRequest, which does nothing
        // once cancelled.
        locationService.createLastLocationTask((sample) -> {
            // resolving the location runs on a background thread
            Runnable myRunnable = () -> {
                if (!cancelled && sample != null) {
                    final Location location = locationFrom(activity, sample);
                    postLocation(location);
                } else {
                    startLocationRequest();
                }
            };
            ThreadPool.executor.execute(myRunnable);
        }).run();
    }

    /**
     * Listener for one request chain. The single retried flag is shared by the no-service path and
     * the timeout path, so after either kind of retry the next error or timeout ends the fetch.
     */
    public class LocationCallback implements LocationListener {
        public boolean retried = false;

        /**
         * Runs on ThreadPool. It waits 1000 ms before adding the request again; an interrupt only
         * cuts the wait short.
         */
        public void retryRequest() {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }

            synchronized (LocationFetcher.this) {
                if (!cancelled) {
                    PositionProviderConfig locationRequest = new PositionProviderConfig(this);
                    locationRequest.timeout = 10000L;

                    replaceLocationRequest(LocationFetcher.this, locationRequest);
                }
            }
        }

        @Override
        public void onError(ErrorCode errorCode) {
            // Any error other than ERR_NO_SERVICE, or any error after a retry, ends the fetch with
            // null and a service-error dialog.
            if (retried || errorCode != ErrorCode.ERR_NO_SERVICE) {
                LocationFetcher.this.dismissProgress();
                LocationFetcher.this.deliverNoLocation();
                app.common.AppUtils.runOnMainThread(LocationFetcher.this::showServiceError);
            } else {
                // on the first ERR_NO_SERVICE, retry once after a short delay
                retried = true;
                ThreadPool.executor.execute(this::retryRequest);
            }
        }

        @Override
        public void onLocation(final LocationSample sample) {
            // Resolves the sample off the listener's thread; the dismissal and the delivery are
            // each posted to the main thread through the static helpers.
            Runnable myRunnable = () -> {
                final Location location = fetchLastLocation(LocationFetcher.this, activity, sample);

                dismissProgressOf(LocationFetcher.this);
                deliverLocation(LocationFetcher.this, location);
            };
            ThreadPool.executor.execute(myRunnable);
        }

        @Override
        public void onStop() {
            if (cancelled) {
                return;
            }

            // on the first timeout, retry once with a longer timeout
            if (retried) {
                // Second timeout: give up, report null and show the timeout dialog.
                LocationFetcher.this.dismissProgress();
                LocationFetcher.this.deliverNoLocation();
                app.common.AppUtils.runOnMainThread(LocationFetcher.this::showTimeoutDialog);
            } else {
                retried = true;
                PositionProviderConfig locationRequest = new PositionProviderConfig(this);
                // The retry doubles the first attempt's timeout of 10000.
                locationRequest.timeout = 20000L;

                synchronized (LocationFetcher.this) {
                    if (!cancelled) replaceLocationRequest(LocationFetcher.this, locationRequest);
                }
            }
        }
    }

    /**
     * Callers hold the fetcher's lock and have checked cancelled. Removing the old request before
     * adding the new one leaves at most one request from this fetcher with the provider.
     */
    public static void replaceLocationRequest(LocationFetcher fetcher, PositionProviderConfig newRequest) {
        if (fetcher.pendingRequest != null) {
            fetcher.locationService.removeRequest(fetcher.pendingRequest);
        }
        fetcher.pendingRequest = newRequest;
        fetcher.locationService.addRequest(newRequest);
    }

    /**
     * Static form of postLocation, used from LocationCallback.onLocation.
     */
    public static void deliverLocation(LocationFetcher me, Location location) {
        app.common.AppUtils.runOnMainThread(() -> {
            if (!me.cancelled) {
                me.locationCallback.onLocationSelected(location, me.requestCode);
            }
        });
    }

    public static void dismissProgressOf(LocationFetcher me) {
        me.dismissProgress();
    }

    /**
     * Passes the sample's point and 98 to LocationResolver.resolve; locationFrom does the same.
     */
    public static Location fetchLastLocation(LocationFetcher me, Context context, LocationSample sample) {
        LocationResolver internalSource = new LocationResolver(context);
        return internalSource.resolve(sample.getPoint(), 98);
    }
}
