/*
 * Checks read storage, write storage and camera as one group. checkPermissions queries each in
 * array order, and isAllGranted needs all three granted.
 */
package app.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import androidx.core.content.ContextCompat;

public class StorageCameraPermissionChecker implements PermissionChecker {
    public final String[] permissions;
    public Context context;


    public StorageCameraPermissionChecker(Context context) {
        this.context = context;
        // This order also sets the order of permissions sent to the host and feeds
        // PermissionRequester's request code.
        this.permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
    }

    @Override
    public String[] getPermissions() {
        return permissions;
    }

    @Override
    @NonNull
    public PermissionCheckResult checkPermissions() {
        PermissionCheckResult result = new PermissionCheckResult(permissions.length);

        for (String permission : permissions) {
            result.put(permission, ContextCompat.checkSelfPermission(this.context, permission) == PackageManager.PERMISSION_GRANTED);
        }

        return result;
    }

    @Override
    public boolean isAllGranted() {
        return checkPermissions().allGranted();
    }
}
