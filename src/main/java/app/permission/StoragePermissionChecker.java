/*
 * Checks read and write external storage as one group. isAllGranted is true only when both map
 * entries are granted.
 */
package app.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import androidx.core.content.ContextCompat;

public class StoragePermissionChecker implements PermissionChecker {
    public final String[] permissions;
    public Context context;

    /**
     * Checks the read and write external storage permissions.
     */
    public StoragePermissionChecker(Context context) {
        this.context = context;
        // This order (read, write) feeds PermissionRequester's request code and the order of names
        // sent to the host.
        this.permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    @Override
    public String[] getPermissions() {
        return permissions;
    }

    @Override
    @NonNull
    public PermissionCheckResult checkPermissions() {
        PermissionCheckResult result = new PermissionCheckResult(permissions.length);

        // Entries are put write first, unlike the array order. Lookups go by name, so this order
        // does not change isGranted or allGranted.
        result.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, ContextCompat.checkSelfPermission(this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        result.put(Manifest.permission.READ_EXTERNAL_STORAGE, ContextCompat.checkSelfPermission(this.context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

        return result;
    }

    @Override
    public boolean isAllGranted() {
        return checkPermissions().allGranted();
    }
}
