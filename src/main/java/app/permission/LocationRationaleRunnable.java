/*
 * When run, builds and shows the standard location rationale dialog from the owner's context.
 * Closing it by any means calls retryRequest(true), so the requester asks again for the
 * permissions still denied.
 */
package app.permission;

import android.content.DialogInterface;

import de.talnolor.common.R;

public class LocationRationaleRunnable implements Runnable {
    public final LocationPermissionRequester owner;
    public final PermissionRequester requester;

    public LocationRationaleRunnable(LocationPermissionRequester owner, PermissionRequester requester) {
        this.owner = owner;
        this.requester = requester;
    }

    @Override
    public void run() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.owner.context);

        builder.setTitle(R.string.haf_permission_location_rationale_title);
        builder.setMessage(R.string.haf_permission_location_rationale);

        builder.setPositiveButton(de.talnolor.android.R.string.haf_ok, null);

        // dismiss listener
        builder.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog) {
                LocationRationaleRunnable.this.requester.retryRequest(true);
            }
        });

        builder.show();
    }
}
