/*
 * Computes where the map camera should go, either from the current device position or from the
 * points configured in MapOptions. updateCamera cancels any earlier location request, then either
 * answers at once with a bounds update over the points or asks the location service for a sample
 * and answers from its callback. With visibility on and a sample inside the given area, the camera
 * centres on the device; a sample outside it shows the whole area instead. Otherwise a single
 * configured point becomes the centre. Results go to the CameraUpdateCallback rather than being
 * returned.
 */
package app.map.camera;

import android.content.Context;

import app.map.overlay.UpdateListener;
import app.map.api.MapOptions;
import c.a.position.LocationProvider;
import c.a.position.LocationSample;

import app.util.AppUtils;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import de.talnolor.data.GeoPoint;
import de.talnolor.data.GeoRect;

import com.google.android.gms.maps.CameraUpdateFactory;

import java.lang.ref.WeakReference;

public class DynamicCameraTarget implements CameraTarget {
    public MapOptions settings;
    /**
     * Only the most recent location request is tracked; once the task has been collected, get
     * returns null and nothing is cancelled.
     */
    public WeakReference<LocationProvider.Task> currentTask = new WeakReference<>(null);

    public DynamicCameraTarget(MapOptions mapOptions) {
        settings = mapOptions;
    }

    @Override
    public void updateCamera(final Context context, final GeoRect geoRect, final int width, final int height, final CameraUpdateCallback cameraUpdateCallback) {
        // An earlier request is cancelled and forgotten before this call decides anything, even
        // when it takes the early-return path below.
        LocationProvider.Task previousTask = this.currentTask.get();
        if (previousTask != null) {
            previousTask.cancel();
            this.currentTask.clear();
        }
        if (!settings.isVisible()) {
            GeoPoint[] points = settings.points;
            // Without visibility, the device position is only needed when exactly one point is
            // configured; with zero or several points the answer is a bounds update, which is null
            // for fewer than two points.
            if (points == null || points.length != 1) {
                cameraUpdateCallback.onCameraUpdate(createBoundsUpdate(width, height));
                return;
            }
        }
        LocationProvider.Callback locationCallback = new LocationProvider.Callback() {
            @Override
            public void onLocation(LocationSample locationSample) {
                LatLng latLng;
                if (DynamicCameraTarget.this.settings.isVisible() && locationSample != null) {
                    if (!AppUtils.isPointInRect(locationSample.getPoint(), geoRect)) {
                        // Current position lies outside the given area: show the whole area instead
                        LatLng lowerLeft = new LatLng(geoRect.lowerLeft.getLatitude(), geoRect.lowerLeft.getLongitude());
                        LatLng upperRight = new LatLng(geoRect.upperRight.getLatitude(), geoRect.upperRight.getLongitude());
                        // Padding 0 means the area's bounds touch the view edges.
                        cameraUpdateCallback.onCameraUpdate(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(lowerLeft, upperRight), 0));
                        return;
                    }
                    GeoPoint point = locationSample.getPoint();
                    latLng = new LatLng(point.getLatitude(), point.getLongitude());
                } else {
                    GeoPoint[] geoPointArr = DynamicCameraTarget.this.settings.points;
                    if (geoPointArr == null || geoPointArr.length != 1) {
                        cameraUpdateCallback.onCameraUpdate(DynamicCameraTarget.this.createBoundsUpdate(width, height));
                        return;
                    }
                    GeoPoint geoPoint = geoPointArr[0];
                    latLng = new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude());
                }
                // These map into CameraPosition as bearing from minZoom, tilt from maxZoom and
                // zoom from defaultZoom, each defaulting to 0 when unset.
                Float bearing = DynamicCameraTarget.this.settings.minZoom;
                float bearingValue = bearing != null ? bearing.floatValue() : 0.0f;
                Float tilt = DynamicCameraTarget.this.settings.maxZoom;
                float tiltValue = tilt != null ? tilt.floatValue() : 0.0f;
                Float zoom = DynamicCameraTarget.this.settings.defaultZoom;
                float zoomValue = zoom != null ? zoom.floatValue() : 0.0f;
                cameraUpdateCallback.onCameraUpdate(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, zoomValue, tiltValue, bearingValue)));
            }
        };
        // The task is started and then remembered, so the next updateCamera call can cancel it.
        LocationProvider.Task task = AppUtils.getLocationService(context).requestLocation(locationCallback);
        task.run();
        this.currentTask = new WeakReference<>(task);
    }

    /**
     * Builds a bounds update enclosing every non-null configured point; returns null when there
     * are fewer than two points, including a null array.
     */
    public final com.google.android.gms.maps.CameraUpdate createBoundsUpdate(int width, int height) {
        MapOptions mapOptions = this.settings;
        GeoPoint[] geoPointArr = mapOptions.points;
        if (geoPointArr == null || geoPointArr.length <= 1) {
            return null;
        }
        Integer padding = mapOptions.tileSize;
        // Padding comes from tileSize, else from 10% of the smaller dimension: a 1080 by 1920 view
        // gives min(108.0, 192.0), cast to 108.
        int paddingValue = padding != null ? padding.intValue() : (int) Math.min(width * 0.1, height * 0.1);
        // Start values lie far outside any coordinate, so the first non-null point replaces them.
        double maxLatitude = -2.147483648E9d;
        double minLatitude = 2.147483647E9d;
        double minLongitude = 2.147483647E9d;
        double maxLongitude = -2.147483648E9d;
        for (GeoPoint geoPoint : this.settings.points) {
            if (geoPoint != null) {
                minLatitude = Math.min(minLatitude, geoPoint.getLatitude());
                minLongitude = Math.min(minLongitude, geoPoint.getLongitude());
                maxLatitude = Math.max(maxLatitude, geoPoint.getLatitude());
                maxLongitude = Math.max(maxLongitude, geoPoint.getLongitude());
            }
        }
        return CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(minLatitude, minLongitude), new LatLng(maxLatitude, maxLongitude)), paddingValue);
    }

    @Override
    public UpdateListener getStyle() {
        return settings.mapStyle;
    }

    @Override
    public boolean isEnabled() {
        return settings.isEnabled();
    }
}
