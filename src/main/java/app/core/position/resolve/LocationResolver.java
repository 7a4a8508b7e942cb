package app.core.position.resolve;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import de.talnolor.data.GeoPoint;
import de.talnolor.data.Location;

import java.io.IOException;
import java.util.List;

/**
 * Turns a position into a location the app can show and search with. The name comes from the
 * platform's reverse geocoder where it knows the place; a current position (type 98) without one
 * is named "current position", any other point by its coordinates.
 */
public class LocationResolver {

    /** Location type of the device's current position. */
    public static final int TYPE_CURRENT_POSITION = 98;

    public final Context context;

    public LocationResolver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Resolves on the calling thread, which may block on the geocoder: call it off the main thread.
     */
    public Location resolve(GeoPoint point, int type) {
        Location location = new Location(null, point.getLongitudeE6(), point.getLatitudeE6());
        location.setType(type);
        String name = lookUpName(point);
        if (name == null) {
            if (type == TYPE_CURRENT_POSITION) {
                name = context.getString(de.talnolor.android.R.string.haf_current_position);
            } else {
                name = String.format(java.util.Locale.ROOT, "%.5f, %.5f",
                        point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
            }
        }
        location.setName(name);
        return location;
    }

    /**
     * Resolves on a background thread and hands the result to the callback there.
     */
    public void resolve(final GeoPoint point, final int type, final ResolveCallback callback) {
        Thread thread = new Thread(() -> callback.onResolved(resolve(point, type)), "LocationResolver");
        thread.start();
    }

    /**
     * The first address line the geocoder has for the point, or null.
     */
    public String lookUpName(GeoPoint point) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(
                    point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6, 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException | IllegalArgumentException e) {
            // no geocoder service or no answer: the caller names the point itself
        }
        return null;
    }
}
