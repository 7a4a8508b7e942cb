/*
 * Adapts a Google Maps location-changed listener to a Kotlin function and forwards each received
 * Location to it as it arrives.
 */
package app.map.callback;

import android.location.Location;

import com.google.android.gms.maps.LocationSource;

import kotlin.jvm.functions.Function1;

public final class LocationChangeListener implements LocationSource.OnLocationChangedListener {
    public final Function1 callback;

    public LocationChangeListener(Function1 function) {
        callback = function;
    }

    @Override
    public final void onLocationChanged(Location location) {
        callback.invoke(location);
    }
}
