/*
 * Location rationale variant with a kids-specific message. It keeps the inherited
 * shouldShowRationale and replaces only the dialog, which it hands to AppUtils.runOnMainThread.
 */
package app.permission;

import android.content.Context;

import app.common.AppUtils;

public class KidsLocationPermissionRequester extends LocationPermissionRequester {
    public Context kidsContext;

    public KidsLocationPermissionRequester(Context activity) {
        super(activity);
        this.kidsContext = activity;
    }

    @Override
    public void showRationale(PermissionCheckResult result, PermissionRequester permissionRequester) {
        AppUtils.runOnMainThread(new KidsLocationRationaleRunnable(this, permissionRequester));
    }
}
