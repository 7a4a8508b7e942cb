/*
 * Checks CAMERA alone. checkPermissions returns a one-entry result, while isAllGranted queries the
 * platform again instead of reusing that result.
 */
package app.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import androidx.core.content.ContextCompat;

public class CameraPermissionChecker implements PermissionChecker {
    public final String[] permissions = new String[]{Manifest.permission.CAMERA};
    public Context context;


    public CameraPermissionChecker(Context context) {
        this.context = context;
    }

    @Override
    public String[] getPermissions() {
        return permissions;
    }

    @Override
    @NonNull
    public PermissionCheckResult checkPermissions() {
        // The capacity is the array length, one, which matches the single entry put below.
        PermissionCheckResult result = new PermissionCheckResult(permissions.length);

        result.put(Manifest.permission.CAMERA, ContextCompat.checkSelfPermission(this.context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);

        return result;
    }

    @Override
    public boolean isAllGranted() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
}
