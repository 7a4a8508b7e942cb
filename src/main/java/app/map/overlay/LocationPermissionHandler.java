/*
 * Turns a permission result into a location request. If fine location is among the returned
 * permission names, it asks the location service for a position. The nested listener then animates
 * the map screen to its initial box once a sample arrives. Errors and stops from that request
 * leave the map unchanged.
 */
package app.map.overlay;

import android.Manifest;
import android.content.Context;

import app.permission.PermissionResultCallback;
import c.a.position.LocationListener;
import c.a.position.LocationSample;
import app.core.position.config.PositionProviderConfig;
import app.util.AppUtils;

import de.talnolor.maps.screen.BasicMapScreen;

/**
 * Starts a location request once a permission request including fine location
 * has returned, and lets the map zoom to its initial box on the location.
 */
public class LocationPermissionHandler implements PermissionResultCallback {

    public final Context context;
    public final BasicMapScreen screen;

    public LocationPermissionHandler(Context context, BasicMapScreen screen) {
        this.context = context;
        this.screen = screen;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the permission names are read. The return after the first match means a duplicated
        // entry still starts just one request.
        for (String permission : permissions) {
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                AppUtils.getLocationService(context).requestLocation(new PositionProviderConfig(new LocationRequestCallback(screen)));
                return;
            }
        }
    }

    public static class LocationRequestCallback implements LocationListener {

        public final BasicMapScreen screen;

        public LocationRequestCallback(BasicMapScreen screen) {
            this.screen = screen;
        }

        @Override
        public void onLocation(LocationSample l) {
            // The sample's content is not used; any delivered location triggers the zoom.
            screen.zoomToInitialBoxAnimated();
        }

        @Override
        public void onError(ErrorCode err) {
        }

        @Override
        public void onStop() {

        }
    }

}
