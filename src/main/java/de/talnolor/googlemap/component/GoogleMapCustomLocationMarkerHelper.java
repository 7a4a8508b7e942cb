package de.talnolor.googlemap.component;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.RemoteException;

import app.map.api.BearingUpdateMode;

import app.map.callback.LocationChangeListener;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Hides the map's built-in location layer and draws a bitmap marker and an accuracy circle
 * instead. The inherited rotation listener drives both.
 */
public final class GoogleMapCustomLocationMarkerHelper extends GoogleMapMyLocationMarkerRotationHelper
{
    public final Bitmap icon;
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
     * Lets the listener call the static onLocationUpdate with this helper as the receiver.
     */
    private final class LocationUpdateReference extends FunctionReferenceImpl implements Function1<Location, Unit>
	{
		@Override
		public Unit invoke(Location location)
		{
			GoogleMapCustomLocationMarkerHelper.onLocationUpdate((GoogleMapCustomLocationMarkerHelper) receiver, location);
			return Unit.INSTANCE;
		}

		LocationUpdateReference(GoogleMapCustomLocationMarkerHelper helper)
		{
			super(1, helper, GoogleMapCustomLocationMarkerHelper.class, "onLocationUpdate", "onLocationUpdate(Landroid/location/Location;)V", 0);
		}
	}
    
	// Mode changes are ignored for the custom marker.
	@Override
	public void onRotationModeChanged(final BearingUpdateMode mode) {}
    
    @SuppressLint("MissingPermission")
    @Override
    public void start()
    {
		// A non-null marker means the helper has already started. stop() sets it back to null so
		// the helper can start again.
		if(locationMarker != null) {
			return;
		}
		// Hide the built-in location dot and draw a custom marker with an accuracy circle instead.
		GoogleMap googlemap = map;
		googlemap.m(false);
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.e = h.z.l0.O(icon);
		markerOptions.f = 0.5f;
		markerOptions.g = 0.5f;
		markerOptions.j = true;
		markerOptions.o = 10000f;
		// The marker and circle start at 0,0. The first location update moves them to the fix.
		markerOptions.position(new LatLng(0.0, 0.0));
		markerOptions.i_4 = false;
		locationMarker = map.addMarker(markerOptions);
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.f = h.h.c.a.c(color, 50);
        circleOptions.d = 2.5f;
        circleOptions.e = color;
        circleOptions.g = 10001f;
        circleOptions.b = new LatLng(0.0, 0.0);
        circleOptions.h_3 = false;
        Circle circle;
        try {
        	circle = new Circle(map.a.P(circleOptions));
        } catch (RemoteException ex) {
        	throw new RuntimeRemoteException(ex);
        }
        accuracyCircle = circle;
        
        // Forcing the bearing makes dispatched locations always carry the compass heading, even
        // when the fix has a bearing of its own.
        if (rotationListener != null) {
        	rotationListener.forceBearing = true;
        }
        if (rotationListener != null) {
    		// The listener is activated directly rather than set as the map's location source, so
    		// its updates reach onLocationUpdate.
    		rotationListener.activate(new LocationChangeListener(new LocationUpdateReference(this)));
        }
    }
    
	@SuppressLint("MissingPermission")
	@Override
	public void stop()
	{
		// checkSelfPermission returns 0 when the permission is granted. Without fine location the
		// built-in layer stays off.
		if (context != null && context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0) {
			GoogleMap googlemap = map;
			googlemap.m(true);
		}
		if (rotationListener != null) {
			rotationListener.deactivate();
		}
		if (locationMarker != null) {
			locationMarker.a();
		}
		// Both fields are cleared even if they were already null, so the next start() adds fresh
		// objects.
		locationMarker = null;
		if (accuracyCircle != null) {
			accuracyCircle.a();
		}
		accuracyCircle = null;
	}
	
    /**
     * Runs for each dispatched fix. It moves the marker and circle, applies the bearing and
     * accuracy, and makes the circle visible.
     */
    public static final void onLocationUpdate(final GoogleMapCustomLocationMarkerHelper helper, final Location location)
    {
        final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		Marker locationMarker  = helper.locationMarker;
		if (locationMarker != null) {
			locationMarker.setPosition(latLng);
			locationMarker.e(location.getBearing());
			locationMarker.f(true);
		}
		Circle accuracyCircle  = helper.accuracyCircle;
		if (accuracyCircle != null) {
			try {
				accuracyCircle.a.X0(latLng);
				accuracyCircle.a.S0(location.getAccuracy());
				accuracyCircle.a.setVisible(true);
			} catch (RemoteException ex) {
				throw new RuntimeRemoteException(ex);
			}
		}
	}
}
