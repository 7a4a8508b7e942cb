/*
 * Rationale handler for fine location. It advises a rationale only when its context is an Activity
 * and the platform recommends one. It shows the dialog by handing a LocationRationaleRunnable to
 * AppUtils.runOnMainThread.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import app.common.AppUtils;

import androidx.core.app.ActivityCompat;

public class LocationPermissionRequester implements RationaleHandler {
    public Context context;

    public LocationPermissionRequester(Context activity) {
        this.context = activity;
    }

    @Override
    public void showRationale(PermissionCheckResult result, PermissionRequester permissionRequester) {
        AppUtils.runOnMainThread(new LocationRationaleRunnable(this, permissionRequester));
    }

    @Override
    public boolean shouldShowRationale(@NonNull PermissionCheckResult result) {
        // A non-Activity context yields false, so PermissionRequester skips the dialog and goes
        // straight to requestMissing.
        return this.context instanceof Activity && ActivityCompat.shouldShowRequestPermissionRationale((Activity) this.context, "android.permission.ACCESS_FINE_LOCATION");
    }
}
