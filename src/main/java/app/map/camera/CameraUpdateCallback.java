/*
 * Receives a computed camera update; DynamicCameraTarget may pass null here.
 */
package app.map.camera;

public interface CameraUpdateCallback {
    void onCameraUpdate(com.google.android.gms.maps.CameraUpdate cameraUpdate);
}
