/*
 * Combines the camera and fine-location checkers into one. Permissions are listed camera first,
 * then location, and the two per-checker results are merged into one map. isAllGranted is true
 * only when both entries are granted.
 */
package app.permission;

import android.content.Context;

import androidx.annotation.NonNull;

public class CompositePermissionChecker implements PermissionChecker {
    public CameraPermissionChecker cameraChecker;
    public LocationPermissionChecker locationChecker;

    public CompositePermissionChecker(Context context) {
        this.cameraChecker = new CameraPermissionChecker(context);
        this.locationChecker = new LocationPermissionChecker(context);
    }

    @NonNull
    @Override
    public String[] getPermissions() {
        String[] cameraPermissions = cameraChecker.getPermissions();
        String[] locationPermissions = locationChecker.getPermissions();

        // Example: one camera name plus one location name gives a two-element array, with location
        // at index 1.
        int size = cameraPermissions.length + locationPermissions.length;

        String[] result = new String[size];

        System.arraycopy(cameraPermissions, 0, result, 0, cameraPermissions.length);
        System.arraycopy(locationPermissions, 0, result, cameraPermissions.length, locationPermissions.length);

        return result;
    }

    @Override
    @NonNull
    public PermissionCheckResult checkPermissions() {
        PermissionCheckResult cameraResult = cameraChecker.checkPermissions();
        PermissionCheckResult locationResult = locationChecker.checkPermissions();

        // The location entries are merged into the camera result map, and that map is returned.
        // The keys differ, so nothing is overwritten.
        cameraResult.putAll(locationResult);

        return cameraResult;
    }

    @Override
    public boolean isAllGranted() {
        return checkPermissions().allGranted();
    }
}
