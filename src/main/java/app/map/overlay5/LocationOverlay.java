/*
 * Tracks the device position and compass heading and draws them through the abstract drawLocation
 * hook. startTracking starts location updates and, if enabled by config, compass updates. Both
 * deliver to the inner LocationListener, which stores the latest fix or heading and invalidates
 * the map. stopTracking undoes this and clears the fix. draw paints nothing until tracking is
 * active and a fix has arrived. draw, startTracking and stopTracking synchronize on the overlay.
 */
package app.map.overlay5;

import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;

import androidx.annotation.NonNull;

import c.a.position.CompassProvider;
import c.a.position.LocationFix;
import c.a.position.LocationProvider;
import c.a.position.LocationSample;
import app.core.position.config.PositionProviderConfig;
import app.util.AppUtils;

import de.talnolor.app.MainConfig;
import de.talnolor.data.GeoPoint;
import de.talnolor.haconmap.view.MapView;

/**
 * An overlay to get and show the current location with all its possibly containing information.
 *
 * @see MapOverlay
 */
public abstract class LocationOverlay extends MapOverlay {

    public final MapView mapView;
    /**
     * Runs once on the next location fix and is then cleared.
     */
    public Runnable pendingAction = null;
    public Location lastFix = null;
    public float heading;
    public final PositionProviderConfig locationTracker;
    public final LocationProvider locationProvider;
    /**
     * This field hides MapOverlay.active, so the tracking state here is separate from the base
     * class flag.
     */
    public boolean active;
    public CompassProvider compassSource;
    public LocationListener locationListener;

    public LocationOverlay(@NonNull Context context, @NonNull MapView mapView) {
        this.mapView = mapView;
        locationProvider = AppUtils.getLocationService(context);
        locationListener = new LocationListener();
        locationTracker = new PositionProviderConfig(locationListener);
        locationTracker.interval = 1000;
        compassSource = CompassProvider.getInstance(context);
    }

    @Override
    public void onAttach(@NonNull MapView mapView) {
        // Attaching stops any running tracking, so tracking remains off until startTracking is
        // called again.
        stopTracking();
    }

    @Override
    public synchronized void draw(
            @NonNull Canvas canvas,
            MapView mapView,
            boolean paused) {
        if (paused)
            return;

        GeoPoint myLocation;
        if (lastFix == null) {
            myLocation = null;
        } else {
            myLocation = new GeoPoint(lastFix.getLatitude(), lastFix.getLongitude());
        }

        // No fix, or an inactive overlay, means nothing is drawn.
        if (!active || lastFix == null || myLocation == null) {
            return;
        }

        drawLocation(canvas, mapView, lastFix, myLocation);
    }

    public abstract void drawLocation(Canvas canvas, @NonNull MapView mapView, Location lastFix, GeoPoint myLocation);

    // stop location and heading updates
    public synchronized void stopTracking() {
        // Calling this repeatedly does nothing after the first call, and startTracking likewise
        // ignores calls while already active.
        if (!active) {
            return;
        }

        locationProvider.stopUpdates(locationTracker);
        compassSource.removeListener(locationListener);
        active = false;
        // Clearing the fix means a restarted overlay draws nothing until a fresh location arrives.
        lastFix = null;
    }

    // start or continue location tracking
    public synchronized void startTracking() {
        if (active) {
            return;
        }
        active = true;
        locationProvider.startUpdates(locationTracker);
        startRotationUpdates();
    }

    public final void startRotationUpdates() {
        // Compass updates are on by default and need MAP_MYLOCATION_CUSTOM_ROTATION set to false
        // to turn them off.
        boolean updateOrientation = MainConfig.instance.getBoolean("MAP_MYLOCATION_CUSTOM_ROTATION", true);

        if (updateOrientation) {
            compassSource.addListener(locationListener, null, 50);
        }
    }

    public class LocationListener
            implements c.a.position.LocationListener,
            CompassProvider.HeadingListener {
        @Override
        public void onStop() {
        }

        @Override
        public void onLocation(LocationSample locationSample) {
            // The sample must be a LocationFix, or this cast throws.
            lastFix = ((LocationFix) locationSample).location;
            if (pendingAction != null) {
                pendingAction.run();
                pendingAction = null;
            }
            mapView.invalidate();
        }

        @Override
        public void onError(c.a.position.LocationListener.ErrorCode errorCode) {
        }

        @Override
        public void onHeading(float heading, float accuracy) {
            // Stored for subclasses, which MyLocationOverlay uses as the direction when the fix
            // has no positive bearing.
            LocationOverlay.this.heading = heading;
            mapView.invalidate();
        }
    }
}
