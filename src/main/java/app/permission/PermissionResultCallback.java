/*
 * Receives raw platform permission results: a request code plus permission and grant arrays
 * matched by index.
 */
package app.permission;

import androidx.annotation.NonNull;

public interface PermissionResultCallback {
    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
}
