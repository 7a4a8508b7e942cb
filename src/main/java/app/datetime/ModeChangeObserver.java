/*
 * Permission callback for the camera input screen: when every requested permission is granted it
 * loads suggestions, otherwise it hands over to the screen's denied handling.
 */
package app.datetime;

import app.permission.PermissionCheckResult;
import app.permission.PermissionResultListener;

public final class ModeChangeObserver implements PermissionResultListener {
    public final CameraInputScreen host;

    public ModeChangeObserver(CameraInputScreen host1) {
        this.host = host1;
    }

    @Override
    public final void onResult(PermissionCheckResult permissionCheckResult) {
        if (permissionCheckResult.allGranted()) {
            this.host.loadSuggestions();
        } else {
            this.host.onPermissionDenied();
        }
    }
}
