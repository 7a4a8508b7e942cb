/*
 * Keeps the map camera following the device position. The location listener sends each sample
 * whose accuracy is good enough to the map screen, together with the latest compass heading, and
 * stopFollowing undoes all follow-mode setup in one place. Samples are ignored unless following is
 * true. Accuracy worse than quickWalkMaxAccuracy for 7 seconds ends following with a notification,
 * and so does a disconnected location service. A lifecycle observer on the map screen stops
 * following on pause, recenters on resume and removes itself on destroy. The compass listener
 * shows a low-accuracy dialog once while showAccuracyWarning is true.
 */
package de.talnolor.maps.utils;

import app.hci.util.HciUtils;
import android.content.Context;
import android.hardware.SensorManager;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.OnLifecycleEvent;

import app.core.ConfigBase;
import app.map.api.BearingUpdateMode;
import app.map.api.MapController;
import app.map.api.MapOptions;
import app.livemap.marker.DismissListener;
import app.map.overlay2.MarkerLayer;
import c.a.position.CompassProvider;
import c.a.position.LocationListener;
import c.a.position.LocationSample;
import app.core.position.config.PositionProviderConfig;
import app.util.AppUtils;

import de.talnolor.app.MainConfig;
import de.talnolor.common.R;
import de.talnolor.data.GeoPoint;
import de.talnolor.maps.screen.BasicMapScreen;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class FollowCurrentPositionHandler {
    /**
     * Invoked by stopFollowing when following ends, and once on resume after a pause.
     */
    public final Function0<Unit> recenterCamera;
    /**
     * Receives Boolean.FALSE from stopFollowing whenever following ends.
     */
    public final Function1<Boolean, Unit> followingStateListener;

    public final Context context;
    public final BasicMapScreen mapScreen;
    public final MarkerLayer lastLocation;

    /**
     * Both widths are read from dimension resources in the constructor; stopFollowing animates the
     * marker layer from the follow-mode width back to routeWidth over animationDuration.
     */
    public final float routeWidth;
    public final float routeWidthInFollowMode;
    public final long animationDuration;

    /**
     * Time at which the received locations became too inaccurate while following, or null.
     */
    public Long inaccurateSince;

    /**
     * While true, the next low compass accuracy report shows a dialog and clears this flag, so the
     * dialog appears once per time the flag is set.
     */
    public boolean showAccuracyWarning;
    /**
     * Set on every pause, not only while following, so each resume after a pause recenters the
     * camera exactly once.
     */
    public boolean pausedWhileFollowing;
    public boolean following;
    /**
     * Latest compass heading from bearingListener; it is read into each map request rather than
     * pushed to the map on its own.
     */
    public float bearing;

    /**
     * Largest accepted location accuracy value, read once when the class loads and 50 if the
     * preference is absent; with 50 a sample of accuracy 50 passes and 51 does not.
     */
    public static final int quickWalkMaxAccuracy =
            MainConfig.instance.preferences.getInt("QUICK_WALK_BUTTON_FLYOUT_MAX_ACCURACY", 50);

    public final PositionProviderConfig locationRequest;
    public final CompassProvider.AccuracyListener compassListener;
    public final CompassProvider.HeadingListener bearingListener;
    public final LifecycleObserver lifecycleObserver;

    public FollowCurrentPositionHandler(BasicMapScreen mapScreen, Context context, MarkerLayer lastLocation,
                                        Function0<Unit> recenterCamera,
                                        Function1<? super Boolean, Unit> followingStateChange) {
        this.mapScreen = mapScreen;
        this.context = context;
        this.lastLocation = lastLocation;
        this.recenterCamera = recenterCamera;
        // The cast only narrows the wildcard; every call passes a Boolean, which any Function1 of
        // a supertype of Boolean accepts.
        this.followingStateListener = (Function1<Boolean, Unit>) followingStateChange;
        this.routeWidth = context.getResources().getDimension(R.dimen.haf_map_route_width);
        this.routeWidthInFollowMode = this.context.getResources().getDimension(R.dimen.haf_map_route_width_in_follow_mode);
        this.animationDuration = this.context.getResources().getInteger(de.talnolor.android.R.integer.haf_map_animation_duration);

        // Only no contact, unreliable and low accuracy trigger the warning; other values are
        // ignored.
        this.compassListener = accuracy -> {
            // Show the low compass accuracy warning only once
            if (FollowCurrentPositionHandler.this.showAccuracyWarning && (accuracy == SensorManager.SENSOR_STATUS_NO_CONTACT || accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE || accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW)) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FollowCurrentPositionHandler.this.context);
                alertDialogBuilder.setMessage(R.string.haf_low_compass_accuracy);
                alertDialogBuilder.setPositiveButton(de.talnolor.android.R.string.haf_ok, DismissListener.INSTANCE);
                alertDialogBuilder.show();
                FollowCurrentPositionHandler.this.showAccuracyWarning = false;
            }
        };

        this.lifecycleObserver = new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            public final void onPause() {
                FollowCurrentPositionHandler.this.pausedWhileFollowing = true;
                FollowCurrentPositionHandler.this.stopFollowing();
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            public final void onResume() {
                if (FollowCurrentPositionHandler.this.pausedWhileFollowing) {
                    FollowCurrentPositionHandler.this.pausedWhileFollowing = false;
                    FollowCurrentPositionHandler.this.recenterCamera.invoke();
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            public final void onDestroy() {
                FollowCurrentPositionHandler.this.mapScreen.getLifecycle().removeObserver(this);
            }
        };

        // Only the heading is kept and the pitch is dropped; the value takes effect on the next
        // location sample.
        this.bearingListener = (heading, pitch) -> FollowCurrentPositionHandler.this.bearing = heading;

        this.locationRequest = new PositionProviderConfig(new LocationListener() {
            @Override
            public void onLocation(LocationSample locationSample) {
                // Null samples and samples arriving after following ended return early and leave
                // the inaccuracy timer untouched.
                if (null == locationSample)
                    return;
                if (!FollowCurrentPositionHandler.this.following)
                    return;

                boolean sufficientAcc = locationSample.getAccuracy() <= quickWalkMaxAccuracy;
                // An accurate sample resets the timer, so only an unbroken run of inaccurate
                // samples can end following.
                if (sufficientAcc) {
                    FollowCurrentPositionHandler.this.inaccurateSince = null;
                    MapOptions request = new MapOptions();
                    request.points = new GeoPoint[]{locationSample.getPoint()};
                    request.setMinZoom(FollowCurrentPositionHandler.this.bearing);
                    request.setEnabled(true);
                    request.setDefaultZoom(20f);
                    request.setMaxZoom(90f);

                    FollowCurrentPositionHandler.this.mapScreen.applyMapRequest(request);
                } else if (FollowCurrentPositionHandler.this.inaccurateSince == null) {
                    // The first inaccurate sample only starts the timer; following goes on.
                    FollowCurrentPositionHandler.this.inaccurateSince = System.currentTimeMillis();
                } else {
                    Long start = FollowCurrentPositionHandler.this.inaccurateSince;
                    long duration = System.currentTimeMillis() - start;
                    // Example: first inaccurate sample at 10000 ms, then 15000 ms (5000 elapsed,
                    // keep following), then 17000 ms (7000 elapsed, stop and notify). The check
                    // runs only when a new sample arrives.
                    if (duration >= 7000L) {
                        FollowCurrentPositionHandler.this.stopFollowing();
                        FollowCurrentPositionHandler.this.mapScreen.showNotification(R.string.haf_location_not_accurate_enough_for_quick_walk);
                    }
                }
            }

            @Override
            public void onError(ErrorCode error) {
                // Other error codes leave following active.
                if (error == LocationListener.ErrorCode.SERVICE_DISCONNECTED) {
                    FollowCurrentPositionHandler.this.stopFollowing();
                }
            }

            @Override
            public void onStop() {
            }
        });

        this.locationRequest.priority = 100;
        // The observer is registered as soon as the handler is built; onDestroy removes it again.
        this.mapScreen.getLifecycle().addObserver(this.lifecycleObserver);
    }

    public final void stopFollowing() {
        // The guard makes repeated calls do nothing, and the flag is cleared before any callback
        // runs, so a callback that calls stopFollowing again returns at once.
        if (this.following) {
            this.following = false;
            this.followingStateListener.invoke(Boolean.FALSE);
            this.recenterCamera.invoke();

            // Removing the request stops further onLocation calls; the map component can be null,
            // so the bearing mode is reset only when it exists.
            AppUtils.getLocationService(this.context).removeRequest(this.locationRequest);
            MapController mapComponent = this.mapScreen.mapComponent;
            if (mapComponent != null) {
                mapComponent.setBearingUpdateMode(BearingUpdateMode.REGULAR);
            }
            // Both compass listeners are removed, so neither heading updates nor accuracy dialogs
            // arrive after following ends.
            CompassProvider.getInstance(this.context).removeListener(this.bearingListener);
            CompassProvider.getInstance(this.context).accuracyListeners.remove(this.compassListener);

            if (this.lastLocation != null) {
                HciUtils.animateMarker(this.lastLocation, this.routeWidthInFollowMode, this.routeWidth, this.animationDuration);
            }

            // The config flag counts as true when unset; the location icon is then reset with zero
            // arguments.
            if (ConfigBase.instance.getBoolean("QUICK_WALK_CUSTOM_POSITION_MARKER", true)) {
                this.mapScreen.setMyLocationIcon(0, 0);
            }
        }
    }
}
