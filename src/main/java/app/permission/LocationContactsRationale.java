/*
 * Shows one dialog covering location, contacts and external storage, limited to permissions that
 * are denied and for which the platform advises a rationale. Each section is a bold title plus an
 * explanation, in the fixed order location, contacts, storage, separated by blank lines. Closing
 * the dialog hands control to LocationContactsRetryListener, which requests the permissions again.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.text.Html;
import android.text.SpannableStringBuilder;

import androidx.annotation.NonNull;

import de.talnolor.android.R;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class LocationContactsRationale implements RationaleHandler {
    public Activity activity;

    public LocationContactsRationale(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void showRationale(PermissionCheckResult result, PermissionRequester permissionRequester) {
        List<String> substantialPermissions = getMissingPermissions(result);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.activity);

        builder.setPositiveButton(R.string.haf_ok, null);
        // dismiss listener
        builder.setOnDismissListener(new LocationContactsRetryListener(this, permissionRequester));
        builder.setTitle(de.talnolor.common.R.string.haf_permission_appstart_rationale_title);
        SpannableStringBuilder message = new SpannableStringBuilder();
        if (substantialPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            message.append(formatTitle(this.activity.getText(de.talnolor.common.R.string.haf_permission_location_rationale_title)));
            message.append(this.activity.getText(de.talnolor.common.R.string.haf_permission_location_rationale));
        }
        if (substantialPermissions.contains(Manifest.permission.READ_CONTACTS)) {
            // The separator goes only between sections. For example, if only contacts qualifies,
            // the message starts directly with the contacts title.
            if (message.length() > 0) {
                message.append(Html.fromHtml("<br><br>"));
            }
            message.append(formatTitle(this.activity.getText(de.talnolor.common.R.string.haf_permission_contacts_rationale_title)));
            message.append(this.activity.getText(de.talnolor.common.R.string.haf_permission_contacts_rationale));
        }
        // Read and write storage share one section. Either one qualifying is enough, and the
        // section appears once even when both do.
        if (substantialPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                substantialPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (message.length() > 0) {
                message.append(Html.fromHtml("<br><br>"));
            }
            message.append(formatTitle(this.activity.getText(de.talnolor.common.R.string.haf_permission_external_storage_rationale_title)));
            message.append(this.activity.getText(de.talnolor.common.R.string.haf_permission_external_storage_plandata_rationale));
        }
        // dialog message
        builder.setMessage(message);
        builder.create().show();
    }

    @Override
    public boolean shouldShowRationale(@NonNull PermissionCheckResult result) {
        List<String> substantialPermissions = getMissingPermissions(result);
        return !substantialPermissions.isEmpty();
    }

    /**
     * Keeps denied permissions for which shouldShowRequestPermissionRationale is true. Permissions
     * never requested before, or refused with do not ask again, are skipped. Example: location
     * refused once and contacts granted gives [ACCESS_FINE_LOCATION].
     */
    public final List<String> getMissingPermissions(@NonNull PermissionCheckResult result) {
        ArrayList<String> missingPermissions = new ArrayList<>();
        for (String permissionName : result.keySet()) {
            if (!result.isGranted(permissionName) &&
                    ActivityCompat.shouldShowRequestPermissionRationale(this.activity, permissionName)) {
                missingPermissions.add(permissionName);
            }
        }
        return missingPermissions;
    }

    @NonNull
    public final CharSequence formatTitle(CharSequence text) {
        // For example, the title Location becomes bold "Location:" followed by a space, so the
        // explanation continues on the same line.
        return Html.fromHtml("<b>" + text + ":</b> ");
    }
}
