/*
 * Explains the contacts permission in a dialog. Once the dialog is closed by any means, it asks
 * the PermissionRequester to request again. The decision to show it looks only at the
 * rationaleShown flag and the platform's advice for READ_CONTACTS, whatever the passed result map
 * holds.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import de.talnolor.common.R;

import androidx.core.app.ActivityCompat;

public class ContactsRationale implements RationaleHandler {
    /**
     * When true, shouldShowRationale returns true without asking the platform.
     */
    public boolean rationaleShown;
    public final Activity activity;

    public ContactsRationale(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void showRationale(PermissionCheckResult checkResult, PermissionRequester requester) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);

        builder.setTitle(R.string.haf_permission_contacts_rationale_title);
        builder.setMessage(R.string.haf_permission_contacts_rationale);

        builder.setPositiveButton(de.talnolor.android.R.string.haf_ok, null);

        // Retrying on dismiss means the OK button, a back press and an outside touch all lead to
        // requestMissing.
        DialogInterface.OnDismissListener listener = dialog -> requester.retryRequest(true);
        // dismiss listener
        builder.setOnDismissListener(listener);

        builder.show();
    }

    @Override
    public boolean shouldShowRationale(PermissionCheckResult deniedPermissions) {
        // Returns true whenever rationaleShown is set. Otherwise a.o for READ_CONTACTS
        // decides.
        return rationaleShown || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS);
    }
}
