package app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import de.talnolor.common.R;

import h.h.a.a;

/**
 * Shows the contacts rationale. Dismissing it reissues the request.
 */
public class ContactsRationale implements RationaleHandler {
    public boolean rationaleShown;
    public final Activity activity;

    public ContactsRationale(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void showRationale(PermissionCheckResult checkResult, PermissionRequester requester) {
        h.b.a.e.a builder = new h.b.a.e.a(activity);

        builder.l(R.string.haf_permission_contacts_rationale_title);
        builder.d(R.string.haf_permission_contacts_rationale);

        builder.j(de.talnolor.android.R.string.haf_ok, null);

        // Any dismissal retries with positive true.
        DialogInterface.OnDismissListener listener = dialog -> requester.retryRequest(true);
        // dismiss listener
        builder.a.q = listener;

        builder.o();
    }

    @Override
    public boolean shouldShowRationale(PermissionCheckResult deniedPermissions) {
        // Returns true whenever rationaleShown is set. Otherwise a.o for ACCESS_FINE_LOCATION
        // decides.
        return rationaleShown || a.o(activity, Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
