/*
 * Acts as both camera target and viewport for a fixed centre point, with zoom, tilt and bearing
 * read from MapOptions. updateCamera answers synchronously with a camera position, and the getters
 * report the same values. The one difference is that a negative zoom is clamped to 0 only in
 * updateCamera.
 */
package app.map.camera;

import android.content.Context;

import app.map.overlay.UpdateListener;
import app.map.api.MapOptions;
import app.map.overlay.viewport.Viewport;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import de.talnolor.data.GeoPoint;
import de.talnolor.data.GeoRect;

import com.google.android.gms.maps.CameraUpdateFactory;

public class FixedCameraTarget extends Viewport implements CameraTarget {
    public GeoPoint center;
    public MapOptions settings;

    public FixedCameraTarget(GeoPoint geoPoint, MapOptions mapOptions) {
        // The viewport's enabled state is taken once from the options at construction.
        super(mapOptions.isEnabled());
        center = geoPoint;
        settings = mapOptions;
    }

    @Override
    public UpdateListener getStyle() {
        return settings.mapStyle;
    }

    @Override
    public void updateCamera(Context context, GeoRect geoRect, int width, int height, CameraUpdateCallback cameraUpdateCallback) {
        LatLng latLng = new LatLng(center.getLatitude(), center.getLongitude());
        Float bearing = settings.minZoom;
        float bearingValue = bearing != null ? bearing.floatValue() : 0.0f;
        Float tilt = settings.maxZoom;
        float tiltValue = tilt != null ? tilt.floatValue() : 0.0f;
        Float zoom = settings.defaultZoom;
        // Zoom falls back to 0 when it is unset or negative, so -2 becomes 0; tilt comes from
        // maxZoom and bearing from minZoom.
        cameraUpdateCallback.onCameraUpdate(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, zoom != null && zoom.floatValue() >= 0.0f ? settings.defaultZoom.floatValue() : 0.0f, tiltValue, bearingValue)));
    }

    @Override
    public float getBearing() {
        Float bearing = settings.minZoom;
        return bearing != null ? bearing.floatValue() : 0.0f;
    }

    @Override
    public GeoPoint[] getPoints() {
        // Returns the options' array itself rather than a copy, so changes made through it are
        // shared.
        return settings.points;
    }

    @Override
    public GeoPoint getCenter() {
        return center;
    }

    @Override
    public float getTilt() {
        Float tilt = settings.maxZoom;
        return tilt != null ? tilt.floatValue() : 0.0f;
    }

    @Override
    public float getZoom() {
        Float zoom = settings.defaultZoom;
        return zoom != null ? zoom.floatValue() : 0.0f;
    }
}
