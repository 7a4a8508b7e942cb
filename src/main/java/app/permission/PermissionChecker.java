/*
 * Contract for checkers: a fixed permission list, a per-permission check and an all-granted test.
 */
package app.permission;

import androidx.annotation.NonNull;

public interface PermissionChecker {
    @NonNull String[] getPermissions();
    @NonNull PermissionCheckResult checkPermissions();

    boolean isAllGranted();
}
