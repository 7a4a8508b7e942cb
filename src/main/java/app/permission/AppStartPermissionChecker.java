/*
 * Checks a list of runtime permissions read from AppConfig under CHECKED_PERMISSIONS_ON_APP_START,
 * whose default names fine location and contacts. The list is fixed at construction.
 * checkPermissions queries each entry, and isAllGranted needs every entry granted.
 */
package app.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.core.AppConfig;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class AppStartPermissionChecker implements PermissionChecker {

    public final String[] permissions;
    public Context context;

    public AppStartPermissionChecker(Context context) {
        this.context = context;
        String[] permissions = AppConfig.instance.getStringArray("CHECKED_PERMISSIONS_ON_APP_START", "android.permission.ACCESS_FINE_LOCATION:android.permission.READ_CONTACTS");

        // Entries that are null or empty are dropped, so no blank name reaches
        // checkSelfPermission. The configured order is kept, and that order also feeds
        // PermissionRequester's request code.
        List<String> permissionList = new ArrayList<>(permissions.length);
        for (String permission: permissions) {
            if (!TextUtils.isEmpty(permission)) {
                permissionList.add(permission);
            }
        }
        String[] filteredPermissions = permissionList.toArray(new String[permissionList.size()]);

        this.permissions = filteredPermissions;
    }

    @NonNull
    @Override
    public String[] getPermissions() {
        return permissions;
    }

    @Override
    @NonNull
    public PermissionCheckResult checkPermissions() {
        PermissionCheckResult result = new PermissionCheckResult(permissions.length);

        for (String permission : permissions)
            result.put(permission, ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);

        return result;
    }

    @Override
    public boolean isAllGranted() {
        // If every entry was filtered out, the result is an empty map, which allGranted reports as
        // false.
        return checkPermissions().allGranted();
    }
}
