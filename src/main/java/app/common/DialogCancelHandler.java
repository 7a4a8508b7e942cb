/*
 * On cancel, tells the owning LocationFetcher that no location is available, then cancels the
 * fetch.
 */
package app.common;

import android.content.DialogInterface;

public final class DialogCancelHandler implements DialogInterface.OnCancelListener {
    public final LocationFetcher owner;

    public DialogCancelHandler(LocationFetcher owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.deliverNoLocation();
        owner.cancel();
    }
}
