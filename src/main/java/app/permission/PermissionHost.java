/*
 * Issues permission requests under a request code and lets result callbacks be registered and
 * unregistered.
 */
package app.permission;

import androidx.annotation.NonNull;

public interface PermissionHost {
    void requestPermissions(@NonNull String[] missingPermissions, int uniqueCode);

    void removeCallback(PermissionResultCallback permissionResultCallback);
    void addCallback(PermissionResultCallback permissionResultCallback);
}
