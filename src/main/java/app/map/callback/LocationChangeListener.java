package app.map.callback;

import android.location.Location;

import i.c.a.c.g.c_2;

import l.n.a.l_2;

/**
 * Forwards every location change unchanged to the wrapped function.
 */
public final class LocationChangeListener implements c_2.a {
    public final l_2 callback;

    public LocationChangeListener(l_2 function) {
        callback = function;
    }

    @Override
    public final void onLocationChanged(Location location) {
        callback.d(location);
    }
}
