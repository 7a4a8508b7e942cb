/*
 * Centers a map screen on the device position when the current-position button is clicked. With
 * fine location permission, it issues a location request with an interval of 5000 and replaces any
 * request still pending. The first sample moves the map to that point, stores it in the screen's
 * map state and posts a CURRENT_POSITION change. Without permission it shows a snackbar whose
 * action opens the app settings. currentRequest is shared with the inner LocationCallback, which
 * cancels it on the first sample. The screen is held weakly, so a pending request does not keep it
 * alive.
 */
package map.listener;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import app.common.ViewUtilsKt;
import app.map.api.MapOptions;
import app.map.overlay2.MapSettings;
import c.a.position.LocationListener;
import c.a.position.LocationProvider;
import c.a.position.LocationSample;
import app.core.position.config.PositionProviderConfig;
import app.store.PlatformKitLoader;
import app.util.AppUtils;

import com.google.android.material.snackbar.Snackbar;

import de.talnolor.common.R;
import de.talnolor.data.GeoPoint;
import de.talnolor.maps.screen.BasicMapScreen;
import de.talnolor.tracking.Webbug;

import java.lang.ref.WeakReference;

public class CurrentPositionClickListener implements View.OnClickListener
{

    public final Context context;
    public final WeakReference<BasicMapScreen> screenRef;
    public PositionProviderConfig currentRequest;

    public CurrentPositionClickListener(Context context, BasicMapScreen mapScreen)
    {
        this.context = context;
        this.screenRef = new WeakReference<>(mapScreen);
    }

    @Override
    public void onClick(View view)
    {
        Webbug.trackEvent("map-currentposition-pressed");
        boolean gpsPermissionGranted = androidx.core.content.ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (gpsPermissionGranted)
        {
            LocationProvider locationService = AppUtils.getLocationService(view.getContext());
            // A still-pending request is removed first, so repeated taps leave at most one request
            // from this listener.
            if (currentRequest != null)
            {
                locationService.removeRequest(currentRequest);
            }

            currentRequest = new PositionProviderConfig(new LocationCallback());
            currentRequest.interval = 5000L;

            locationService.requestLocation(currentRequest);
        }
        else
        {
            Snackbar snackbar = ViewUtilsKt.createSnackbar(view, R.string.haf_permission_location_snackbar, Snackbar.LENGTH_LONG);
            snackbar.setAction(R.string.haf_permission_location_snackbar_action, v -> app.common.AppUtils.openAppSettings(v.getContext()));
            snackbar.show();
        }

    }

    /**
     * Callback bound to the listener that created it; it reads and clears the outer
     * currentRequest.
     */
    public class LocationCallback implements LocationListener
    {

        @Override
        public void onLocation(LocationSample locationSample)
        {
            // Cancelling on the first sample makes each click a single position fix rather than
            // continuous tracking.
            if (currentRequest != null)
            {
                AppUtils.getLocationService(context).removeRequest(currentRequest);
                currentRequest = null;
            }
            // The screen may have been collected since the click; the sample is then dropped.
            BasicMapScreen mapScreen = screenRef != null ? screenRef.get() : null;
            if (mapScreen != null)
            {
                MapOptions map = new MapOptions();
                map.points = new GeoPoint[]{locationSample.getPoint()};
                mapScreen.applyMapRequest(map);
                MapSettings mapSettings = mapScreen.mapState;
                mapSettings.currentPosition = locationSample.getPoint();
                // Listeners on changes learn from the CURRENT_POSITION key that the stored
                // position was updated.
                mapSettings.changes.post(new MapSettings.Change(mapSettings, "CURRENT_POSITION"));
            }
        }

        @Override
        public void onError(LocationListener.ErrorCode code)
        {
            // The request is not removed on error, so currentRequest stays set until the next
            // click replaces it.
            app.common.AppUtils.runOnMainThread(() -> PlatformKitLoader.platformKit.showLocationServiceErrorDialog(context));
        }

        @Override
        public void onStop()
        {
            /* ignored */
        }
    }
}
