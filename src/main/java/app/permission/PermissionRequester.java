/*
 * Drives one permission flow. checkAndRequest reports at once if all permissions are granted;
 * otherwise it shows a rationale when the handler wants one, or requests the missing permissions
 * from the host. Rationale dialogs call back into retryRequest. The host's answer returns through
 * onRequestPermissionsResult, which unregisters this callback and hands a per-permission result to
 * the listener. The request code is recomputed from getPermissions at request and at result time,
 * so both must see the same list.
 */
package app.permission;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionRequester implements PermissionResultCallback {
    public PermissionHost host;
    public PermissionChecker checker;
    public RationaleHandler rationale;
    public PermissionResultListener listener;

    public PermissionRequester(PermissionHost host, @NonNull PermissionChecker checker, @Nullable RationaleHandler rationale, @Nullable PermissionResultListener listener) {
        this.host = host;
        this.checker = checker;
        this.rationale = rationale;
        this.listener = listener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Other request codes are ignored, and the callback stays registered. The code is the
        // array hash masked to 0–255; for example, a hash of 0x1234 gives 0x34.
        if (requestCode == (Arrays.hashCode(checker.getPermissions()) & 0xff)) {
            host.removeCallback(this);
            PermissionCheckResult result = new PermissionCheckResult(permissions.length);

            // grantResults is read at the same index as permissions. Empty arrays, as with a
            // cancelled request, give an empty result, which allGranted reports as false.
            for (int i = 0; i < permissions.length; i++) {
                result.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }

            if (listener != null) {
                listener.onResult(result);
            }
        }
    }

    public final void deliverResult(boolean allGranted) {
        PermissionCheckResult result;

        // The granted case marks every listed permission true. The denied case sends an empty map
        // rather than a per-permission false entry for each one.
        if (allGranted) {
            String[] permissions = checker.getPermissions();
            result = new PermissionCheckResult(permissions.length);

            for (String requestedPermission : permissions) {
                result.put(requestedPermission, true);
            }
        } else {
            result = new PermissionCheckResult(0);
        }

        if (listener != null) {
            listener.onResult(result);
        }
    }

    public void retryRequest(boolean positive) {
        if (positive) {
            requestMissing();
        } else {
            deliverResult(false);
        }
    }

    /**
     * Requests only the permissions not granted. The rationale is not consulted here, so a retry
     * from a dismissed dialog cannot show the dialog again.
     */
    public final void requestMissing() {
        ArrayList<String> missingPermissions = new ArrayList<>();

        PermissionCheckResult check = checker.checkPermissions();

        for (String requestedPermission : checker.getPermissions()) {
            if (!check.isGranted(requestedPermission)) {
                missingPermissions.add(requestedPermission);
            }
        }

        if (!missingPermissions.isEmpty()) {
            // The callback is registered before the request is issued, so the result has a
            // receiver.
            host.addCallback(this);
            host.requestPermissions(
                    missingPermissions.toArray(new String[0]),
                    (Arrays.hashCode(checker.getPermissions()) & 0xff) // request code derived from the checked permissions
            );
        } else {
            deliverResult(true);
        }
    }

    public void checkAndRequest() {
        PermissionCheckResult check = checker.checkPermissions();

        // When everything is already granted, the listener gets the fresh check result directly
        // and no platform request is made.
        if (check.allGranted()) {
            if (listener != null) {
                listener.onResult(check);
            }
        } else {
            if (rationale != null && rationale.shouldShowRationale(check)) {
                rationale.showRationale(check, this);
            } else {
                requestMissing();
            }
        }
    }
}
