/*
 * Receives the final per-permission outcome of a PermissionRequester flow.
 */
package app.permission;

public interface PermissionResultListener {
    void onResult(PermissionCheckResult result);
}
