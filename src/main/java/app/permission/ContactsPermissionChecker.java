/*
 * Builds its one-entry result from the same platform query that isAllGranted makes, so the map
 * entry and the boolean come from one call.
 */
package app.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import androidx.core.content.ContextCompat;

/**
 * Checks the contacts permission.
 */
public class ContactsPermissionChecker implements PermissionChecker {
    public final String[] permissions = new String[]{Manifest.permission.READ_CONTACTS};
    public final Context context;

    public ContactsPermissionChecker(Context context) {
        this.context = context;
    }

    @Override
    public String[] getPermissions() {
        return permissions;
    }

    @Override
    @NonNull
    public PermissionCheckResult checkPermissions() {
        // The map is filled from this single query rather than from a second checkSelfPermission
        // call.
        final boolean isGranted = isAllGranted();

        PermissionCheckResult result = new PermissionCheckResult(1);
        result.put(Manifest.permission.READ_CONTACTS, isGranted);

        return result;
    }

    @Override
    public boolean isAllGranted() {
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }
}
