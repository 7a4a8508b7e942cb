/*
 * checkPermissions and isAllGranted each ask the platform about ACCESS_FINE_LOCATION separately.
 * The result map holds exactly one entry.
 */
package app.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import androidx.core.content.ContextCompat;

/**
 * Checks the fine location permission.
 */
public class LocationPermissionChecker implements PermissionChecker {
    /**
     * Set once in the constructor. getPermissions returns this array itself, and
     * PermissionRequester derives its request code from it.
     */
    public final String[] permissions;

    public Context context;

    public LocationPermissionChecker(Context context) {
        this.context = context;
        this.permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    @Override
    public String[] getPermissions() {
        return permissions;
    }

    @Override
    @NonNull
    public PermissionCheckResult checkPermissions() {
        PermissionCheckResult result = new PermissionCheckResult(1);

        result.put(Manifest.permission.ACCESS_FINE_LOCATION, ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        return result;
    }

    @Override
    public boolean isAllGranted() {
        return ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
