/*
 * Decides whether to explain denied permissions and shows that explanation. The shown
 * implementations then call retryRequest on the given PermissionRequester.
 */
package app.permission;

import androidx.annotation.NonNull;

public interface RationaleHandler {
    boolean shouldShowRationale(@NonNull PermissionCheckResult deniedPermissions);
    void showRationale(@NonNull PermissionCheckResult deniedPermissions, @NonNull PermissionRequester permissionRequester);
}
