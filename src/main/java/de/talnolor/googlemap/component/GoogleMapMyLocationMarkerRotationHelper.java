/*
 * Gives a GoogleMap a location source whose bearing can come from the compass instead of the fix.
 * The inner RotationLocationListener is that source: activate registers it with a location
 * provider and the CompassProvider, it caches every fix and heading, and dispatchLocation sends a
 * copy of the last fix carrying the chosen bearing. The outer helper installs the listener on
 * resume, removes it on pause, and swaps in a new one when the rotation mode changes.
 * requestingLocation and locationUnavailable are shared by both classes; a compass failure during
 * activate sets locationUnavailable, which blocks later start calls.
 */
package de.talnolor.googlemap.component;

import android.content.Context;
import android.location.Location;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.OnLifecycleEvent;

import app.map.api.BearingUpdateMode;

import c.a.position.CompassProvider;
import c.a.position.LocationFix;
import c.a.position.LocationListener;
import c.a.position.LocationProvider;
import c.a.position.LocationSample;
import app.core.position.config.PositionProviderConfig;

import app.util.AppUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;

import de.talnolor.app.MainConfig;

import java.util.concurrent.TimeUnit;

public class GoogleMapMyLocationMarkerRotationHelper implements LifecycleObserver
{
	/**
	 * Both intervals are 1000 ms.
	 */
	public static final long UPDATE_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(1);

	public static final long FAST_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(1);

	public GoogleMap map;

	public android.content.Context context;

	/**
	 * Holds the result of the last compass registration in activate; while it is true, listeners
	 * built on a mode change are registered with the compass at once.
	 */
	public boolean requestingLocation;

	public RotationLocationListener rotationListener;

	/**
	 * No method here clears it, so once set, start stays a no-op.
	 */
	public volatile boolean locationUnavailable;

	/**
	 * Not annotated, so the owner must call it; it also removes the source via stop.
	 */
	public void onDestroy(LifecycleOwner owner)
	{
		owner.getLifecycle().removeObserver(this);
		stop();
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
	public void start()
	{
		// The config flag defaults to true, and map and rotationListener must already be set for
		// anything to happen.
		if (MainConfig.instance.getBoolean("MAP_MYLOCATION_CUSTOM_ROTATION", true) && rotationListener != null && map != null && !locationUnavailable) {
			map.setLocationSource(rotationListener);
		}
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
	public void stop()
	{
		if (map != null) {
			// A null source returns the map to its default location source.
			map.setLocationSource(null);
		}
	}

	/**
	 * REGULAR rebuilds the listener with a 1 s compass interval and reinstalls it through stop()
	 * and start(). ACTIVE_COMPASS uses interval -1 and forces the bearing.
	 */
	public void onRotationModeChanged(BearingUpdateMode mode)
	{
		switch (mode) {
		case REGULAR:
			rotationListener = null;
			stop();
			startLocationUpdates();
			start();
			break;
		case ACTIVE_COMPASS:
			rotationListener = new RotationLocationListener(context);
			// Passed unchanged to the CompassProvider.
			rotationListener.interval = -1L;
			if (requestingLocation) {
				CompassProvider.getInstance(rotationListener.context).addListener(rotationListener, null, -1L);
			}
			rotationListener.forceBearing = true;
			if (map != null) {
				map.setLocationSource(rotationListener);
			}
			break;
		}
	}

	public final void startLocationUpdates()
	{
		// Replaces any existing listener; start then installs the new one.
		rotationListener = new RotationLocationListener(context);
		rotationListener.interval = FAST_INTERVAL_MILLIS;
		if (requestingLocation) {
			CompassProvider.getInstance(rotationListener.context).addListener(rotationListener, null, rotationListener.interval);
		}
	}

	public class RotationLocationListener implements LocationSource, LocationListener, CompassProvider.HeadingListener
	{
		public final Context context;

		public Location lastLocation;

		public LocationSource.OnLocationChangedListener listener;

		public PositionProviderConfig config;

		public LocationProvider provider;

		/**
		 * Passed to the compass registration in activate; the ACTIVE_COMPASS mode overrides it.
		 */
		public long interval = FAST_INTERVAL_MILLIS;

		/**
		 * Latest compass heading, 0 until the first heading arrives.
		 */
		public float bearing;

		public boolean forceBearing;

		public RotationLocationListener(Context context)
		{
			// Keeps the application context, not the caller's possibly shorter-lived one.
			this.context = context.getApplicationContext();
		}

		@Override
		public void onStop() {}

		@Override
		public void onError(LocationListener.ErrorCode code) {}

		@Override
		public void onLocation(LocationSample locationSample)
		{
			if (locationSample != null) {
				// Assumes every sample is a LocationFix; any other subtype throws
				// ClassCastException.
				Location location = ((LocationFix) locationSample).location;
				if (location != null) {
					lastLocation = location;
					dispatchLocation();
				}
			}
		}

		@Override
		public void onHeading(float heading, float accuracy)
		{
			bearing = heading;
			// Re-sends the cached fix, so the marker rotates even when no new fix has arrived.
			dispatchLocation();
		}

		@Override
		public void activate(LocationSource.OnLocationChangedListener listener)
		{
			this.listener = listener;
			provider = AppUtils.getLocationService(context);
			PositionProviderConfig config = new PositionProviderConfig(this);
			// 1000 ms, narrowed to int for the config.
			config.interval = (int)UPDATE_INTERVAL_MILLIS;
			this.config = config;
			provider.requestUpdates(config);
			requestingLocation = CompassProvider.getInstance(context).addListener(this, null, interval);
			// Without compass updates the rotation cannot be shown, so the custom location source is dropped.
			if (!requestingLocation) {
				locationUnavailable = true;
				// Resolves to the outer helper's stop, and to a subclass override where one
				// exists.
				stop();
			}
		}

		@Override
		public void deactivate()
		{
			CompassProvider.getInstance(context).removeListener(this);
			// The check covers deactivate being called before activate.
			if (provider != null) {
				provider.removeUpdates(config);
			}
			provider = null;
			config = null;
			listener = null;
		}

		public final void dispatchLocation()
		{
			if (lastLocation == null) {
				return;
			}
			// Copying leaves the cached fix unchanged. A fix with bearing 0 and a heading of 90
			// goes out with 90; a bearing of 45 without forceBearing stays 45.
			Location location = new Location(lastLocation);
			if (forceBearing || lastLocation.getBearing() == 0f) {
				location.setBearing(bearing);
			}
			// Before activate or after deactivate, the update is dropped, but lastLocation stays
			// cached.
			if (listener != null) {
				listener.onLocationChanged(location);
			}
		}
	}
}
