/*
 * Checks READ_CALENDAR alone. checkPermissions and isAllGranted each query the platform separately
 * instead of sharing one call.
 */
package app.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class CalendarPermissionChecker implements PermissionChecker {
    public final String[] permissions = new String[]{"android.permission.READ_CALENDAR"};
    public Context context;

    public CalendarPermissionChecker(Context context) {
        this.context = context;
    }

    @Override
    public String[] getPermissions() {
        return permissions;
    }

    @Override
    public PermissionCheckResult checkPermissions() {
        PermissionCheckResult result = new PermissionCheckResult(1);
        // 0 is PackageManager.PERMISSION_GRANTED, so the entry is true only when calendar reading
        // is granted.
        result.put("android.permission.READ_CALENDAR", ContextCompat.checkSelfPermission(this.context, "android.permission.READ_CALENDAR") == 0);
        return result;
    }

    @Override
    public boolean isAllGranted() {
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }
}
