/*
 * Dismiss listener that calls retryRequest(true) on the stored requester, which leads to
 * requestMissing for the permissions still denied.
 */
package app.permission;

import android.content.DialogInterface;

public class LocationContactsRetryListener implements DialogInterface.OnDismissListener {
    public final PermissionRequester requester;

    public LocationContactsRetryListener(LocationContactsRationale locationContactsRationale, PermissionRequester requester) {
        this.requester = requester;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.requester.retryRequest(true);
    }
}
