/*
 * When run, builds and shows the kids location dialog. Any dismissal calls retryRequest(true), so
 * the requester asks again for the permissions still denied.
 */
package app.permission;

import android.content.DialogInterface;

import de.talnolor.common.R;

public class KidsLocationRationaleRunnable implements Runnable {
    public final KidsLocationPermissionRequester owner;
    public final PermissionRequester requester;

    public KidsLocationRationaleRunnable(KidsLocationPermissionRequester owner, PermissionRequester requester) {
        this.owner = owner;
        this.requester = requester;
    }

    @Override
    public void run() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.owner.kidsContext);

        builder.setTitle(R.string.haf_permission_location_rationale_title);
        // The title is the shared location rationale title; only this message differs from
        // LocationRationaleRunnable.
        builder.setMessage(R.string.haf_kids_location_permission);

        builder.setPositiveButton(de.talnolor.android.R.string.haf_ok, null);

        // dismiss listener
        builder.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog) {
                KidsLocationRationaleRunnable.this.requester.retryRequest(true);
            }
        });

        builder.show();
    }
}
