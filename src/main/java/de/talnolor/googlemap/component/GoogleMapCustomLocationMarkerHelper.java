/*
 * Replaces the map's built-in location dot with a flat bitmap marker and a tinted accuracy circle.
 * Both shapes are added hidden at 0,0 when start runs. start then activates the inherited
 * rotationListener directly, with a callback that routes every dispatched location into
 * onLocationUpdate, which moves, rotates and reveals them. stop turns the built-in layer back on
 * when fine location is granted, deactivates the listener and removes both shapes, so a later
 * start rebuilds them. Rotation mode changes are ignored.
 */
package de.talnolor.googlemap.component;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.RemoteException;

import app.map.api.BearingUpdateMode;

import app.map.callback.LocationChangeListener;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class GoogleMapCustomLocationMarkerHelper extends GoogleMapMyLocationMarkerRotationHelper
{
    public final Bitmap icon;
    /**
     * Serves as the circle's stroke color, and with its alpha set to 50 of 255 as the fill.
     */
    public final int color;
    public Circle accuracyCircle;
    public Marker locationMarker;
    
    public GoogleMapCustomLocationMarkerHelper(final Bitmap icon, final int color)
    {
        super();
        this.icon = icon;
        this.color = color;
    }

    /**
     * Adapts a Kotlin Function1 so the listener can call the static onLocationUpdate. The receiver
     * is stored as Object and cast back on each call.
     */
    private final class LocationUpdateReference implements Function1<Location, Unit>
	{
		public final Object receiver;

		@Override
		public Unit invoke(Location location)
		{
			GoogleMapCustomLocationMarkerHelper.onLocationUpdate((GoogleMapCustomLocationMarkerHelper) receiver, location);
			return Unit.INSTANCE;
		}

		LocationUpdateReference(GoogleMapCustomLocationMarkerHelper helper)
		{
			this.receiver = helper;
		}
	}
    
	// Mode changes are ignored for the custom marker.
	@Override
	public void onRotationModeChanged(final BearingUpdateMode mode) {}
    
    @SuppressLint("MissingPermission")
    @Override
    public void start()
    {
		// A non-null marker means start already ran; stop nulls it, which lets start run again.
		if(locationMarker != null) {
			return;
		}
		// Hide the built-in location dot and draw a custom marker with an accuracy circle instead.
		map.setMyLocationEnabled(false);
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(icon));
		// Centres the bitmap on the position, so rotation turns it around the fix point.
		markerOptions.anchor(0.5f, 0.5f);
		markerOptions.flat(true);
		markerOptions.zIndex(10000f);
		markerOptions.position(new LatLng(0.0, 0.0));
		// Kept hidden until the first update, so nothing shows at 0,0.
		markerOptions.visible(false);
		locationMarker = map.addMarker(markerOptions);
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.fillColor(androidx.core.graphics.ColorUtils.setAlphaComponent(color, 50));
        circleOptions.strokeWidth(2.5f);
        circleOptions.strokeColor(color);
        // Places the circle just above the marker, which sits at 10000.
        circleOptions.zIndex(10001f);
        circleOptions.center(new LatLng(0.0, 0.0));
        circleOptions.visible(false);
        Circle circle = map.addCircle(circleOptions);
        accuracyCircle = circle;
        
        if (rotationListener != null) {
        	// With forceBearing set, dispatchLocation always replaces the fix bearing with the
        	// compass heading.
        	rotationListener.forceBearing = true;
        }
        if (rotationListener != null) {
    		// If rotationListener is null, nothing feeds onLocationUpdate and both shapes stay
    		// hidden. If compass registration fails inside activate, its stop() call dispatches to
    		// this class's stop, which removes the shapes just added.
    		rotationListener.activate(new LocationChangeListener(new LocationUpdateReference(this)));
        }
    }
    
	@SuppressLint("MissingPermission")
	@Override
	public void stop()
	{
		// Without fine location the built-in layer stays off.
		if (context != null && context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
			// When context is null or the permission is missing, the built-in layer stays off.
			map.setMyLocationEnabled(true);
		}
		if (rotationListener != null) {
			rotationListener.deactivate();
		}
		if (locationMarker != null) {
			locationMarker.remove();
		}
		// Nulled even when the marker was already absent, so start's guard sees a clean state.
		locationMarker = null;
		if (accuracyCircle != null) {
			accuracyCircle.remove();
		}
		accuracyCircle = null;
	}
	
    /**
     * Marker rotation is the bearing that dispatchLocation chose. Accuracy is in metres, so an
     * accuracy of 12.5 gives a circle of radius 12.5 m.
     */
    public static final void onLocationUpdate(final GoogleMapCustomLocationMarkerHelper helper, final Location location)
    {
        final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		Marker locationMarker  = helper.locationMarker;
		if (locationMarker != null) {
			locationMarker.setPosition(latLng);
			locationMarker.setRotation(location.getBearing());
			locationMarker.setVisible(true);
		}
		Circle accuracyCircle  = helper.accuracyCircle;
		if (accuracyCircle != null) {
			accuracyCircle.setCenter(latLng);
			accuracyCircle.setRadius(location.getAccuracy());
			accuracyCircle.setVisible(true);
		}
	}
}
