/*
 * Maps each permission name to a granted flag. Its helpers treat an absent name as not granted and
 * an empty map as not all granted.
 */
package app.permission;

import androidx.annotation.NonNull;

import support.text.builder.outline.StringBuilders;

import java.util.HashMap;

public class PermissionCheckResult extends HashMap<String, Boolean> {
    public PermissionCheckResult(int capacity) {
        super(capacity);
    }

    public boolean allGranted() {
        // Starts false for an empty map, so a cancelled request or deliverResult(false) reads as
        // not granted. Example: {CAMERA=true, FINE_LOCATION=false} gives false.
        boolean allGranted = !isEmpty();

        for (String permissionName : keySet()) {
            allGranted = (allGranted && isGranted(permissionName));
        }

        return allGranted;
    }

    public boolean isGranted(@NonNull String permissionName) {
        return containsKey(permissionName) && get(permissionName);
    }

    @Override
    @NonNull
    public String toString() {
        String result;
        if (isEmpty()) {
            result = "<PermissionCheckResultMap; EMPTY";
        } else {
            result = "<PermissionCheckResultMap; ";
            for (String key : keySet()) {
                // Produces, for example, "<PermissionCheckResultMap; android.permission.CAMERA:
                // true; >". Entries follow HashMap iteration order.
                result = result + key + ": " + String.valueOf(get(key)) + "; ";
            }
        }

        return StringBuilders.concat(result, ">");
    }
}
