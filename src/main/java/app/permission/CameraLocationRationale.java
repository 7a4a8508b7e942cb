/*
 * Shows one dialog explaining camera and fine location. It lists only permissions that are denied
 * and for which the platform advises a rationale. shouldShowRationale and showRationale share
 * getMissingPermissions, so in checkAndRequest the dialog follows only a non-empty list. Closing
 * it hands control back to the PermissionRequester through CameraLocationRetryListener, which
 * requests the permissions again.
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

public class CameraLocationRationale implements RationaleHandler {
    public Activity activity;

    public CameraLocationRationale(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void showRationale(PermissionCheckResult result, PermissionRequester permissionRequester) {
        List<String> substantialPermissions = getMissingPermissions(result);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.activity);

        builder.setPositiveButton(R.string.haf_ok, null);
        // dismiss listener
        builder.setOnDismissListener(new CameraLocationRetryListener(this, permissionRequester));
        builder.setTitle(de.talnolor.common.R.string.haf_permission_appstart_rationale_title);
        SpannableStringBuilder message = new SpannableStringBuilder();
        if (substantialPermissions.contains(Manifest.permission.CAMERA)) {
            message.append(formatTitle(this.activity.getText(de.talnolor.common.R.string.haf_permission_camera_rationale_title)));
            message.append(this.activity.getText(de.talnolor.common.R.string.haf_permission_camera_rationale));
        }
        if (substantialPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // The blank-line separator is added only when a camera section already exists, so a
            // location-only message starts directly with its bold title.
            if (message.length() > 0) {
                message.append(Html.fromHtml("<br><br>"));
            }
            message.append(formatTitle(this.activity.getText(de.talnolor.common.R.string.haf_permission_location_rationale_title)));
            message.append(this.activity.getText(de.talnolor.common.R.string.haf_permission_location_rationale));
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
     * A permission qualifies only if it is denied and shouldShowRequestPermissionRationale is
     * true. Permissions never requested before, or refused with do not ask again, are excluded.
     * Example: camera refused once and location granted gives [CAMERA].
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
        return Html.fromHtml("<b>" + text + ":</b> ");
    }
}
