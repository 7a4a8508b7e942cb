package app.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * The runtime permissions the app may ask for, and their state.
 */
public final class PermissionUtils {
    /**
     * Every runtime permission the app may ask for, in the order the settings list them.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * The permissions that together make up location access.
     */
    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
    };

    /**
     * How much of a group of permissions the user has granted.
     */
    public enum PermissionState {
        GRANTED,
        PARTIALLY_GRANTED,
        DENIED
    }

    private PermissionUtils() {
    }

    /**
     * Whether the package declares the permission in its manifest.
     */
    public static boolean declaresPermission(PackageInfo info, String permission) {
        return isRequested(info, permission);
    }

    /**
     * Whether the permission is among the permissions the package requests.
     */
    public static boolean isRequested(PackageInfo info, String permission) {
        if (info == null || info.requestedPermissions == null) {
            return false;
        }
        for (String requested : info.requestedPermissions) {
            if (requested.equals(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * GRANTED when every permission of the group is granted, DENIED when none is, and
     * PARTIALLY_GRANTED in between (e.g. location while in use, but not in the background).
     */
    public static PermissionState getStatus(Context context, String... permissions) {
        int granted = 0;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                granted++;
            }
        }
        if (granted == permissions.length) {
            return PermissionState.GRANTED;
        }
        return granted == 0 ? PermissionState.DENIED : PermissionState.PARTIALLY_GRANTED;
    }
}
