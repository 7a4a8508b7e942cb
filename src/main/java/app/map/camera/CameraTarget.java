/*
 * Source of map camera moves: supplies a style and an enabled flag, and delivers a camera update
 * for an area and view size.
 */
package app.map.camera;

import android.content.Context;

import app.map.overlay.UpdateListener;

import de.talnolor.data.GeoRect;

public interface CameraTarget {
    UpdateListener getStyle();

    boolean isEnabled();

    void updateCamera(Context context, GeoRect geoRect, int width, int height, CameraUpdateCallback cameraUpdateCallback);
}
