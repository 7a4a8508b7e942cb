/*
 * Robolectric shadows that make Play services report as present and route the fused location
 * client onto the Android LocationManager. Availability answers 0 to both availability checks.
 * FusedLocation returns a dynamic proxy of FusedLocationProviderClient that reads the last GPS
 * fix, falling back to the network fix. The proxy registers each LocationCallback as a listener on
 * both providers and keeps a callback-to-listener map so that removeLocationUpdates can unregister
 * the same listener. Any other client method throws UnsupportedOperationException.
 */
package start;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's Play services (robolectric.properties names these shadows for the start and the tests):
 * on the device a person has, Play services are there, so their availability check answers 0, and
 * their fused position comes from the device's GPS and network fixes (the location manager's).
 */
public final class PlayServicesHost {
    /**
     * The class only groups the nested shadows and is never instantiated.
     */
    private PlayServicesHost() {
    }

    @Implements(GoogleApiAvailability.class)
    public static class Availability {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return 0;
        }

        /**
         * Both overloads answer alike, so callers passing a minimum version see the same result.
         */
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context, int minVersion) {
            return 0;
        }
    }

    @Implements(LocationServices.class)
    public static class FusedLocation {
        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
            // The application context's location manager is used, so the proxy sees fixes that
            // tests set on the application's LocationManager shadow.
            LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            // Each returned client gets its own map, so removeLocationUpdates only finds callbacks
            // registered through that same client.
            Map<LocationCallback, LocationListener> listeners = new HashMap<>();
            return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                    new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> {
                        switch (method.getName()) {
                            case "getLastLocation":
                                Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                // When neither provider has a fix, the task still succeeds, with a
                                // null result.
                                return Tasks.forResult(last != null ? last : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
                            case "requestLocationUpdates":
                                // Arguments are read by position as (LocationRequest,
                                // LocationCallback, Looper): args[0] is the request, args[1] the
                                // callback and args[2] the looper.
                                LocationCallback callback = (LocationCallback) args[1];
                                // Each fix is delivered to the callback as a LocationResult
                                // holding that one location.
                                LocationListener listener = fix -> callback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
                                listeners.put(callback, listener);
                                // A null looper means delivery on the main looper.
                                Looper looper = args[2] != null ? (Looper) args[2] : Looper.getMainLooper();
                                long interval = ((LocationRequest) args[0]).getIntervalMillis();
                                // A minimum distance of 0 passes on every fix. Registering the one
                                // listener on both providers gives the callback GPS and network
                                // fixes alike, at the request's interval.
                                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0f, listener, looper);
                                manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, interval, 0f, listener, looper);
                                return Tasks.forResult(null);
                            case "removeLocationUpdates":
                                // An unknown callback is ignored, and the task still completes
                                // successfully.
                                LocationListener removed = listeners.remove(args[0]);
                                if (removed != null) {
                                    manager.removeUpdates(removed);
                                }
                                return Tasks.forResult(null);
                            // hashCode and equals answer by identity, so the proxy can be a hash
                            // key and be compared without reaching the default branch.
                            case "hashCode":
                                return System.identityHashCode(proxy);
                            case "equals":
                                return proxy == args[0];
                            // Any other method fails at once with its name, which shows which
                            // client call is not handled here.
                            default:
                                throw new UnsupportedOperationException(method.getName());
                        }
                    });
        }
    }
}
