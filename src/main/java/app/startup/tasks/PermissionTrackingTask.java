/*
 * When tracking is enabled, reports one event for each of location, camera, calendar and contacts
 * that the app requests in its manifest. Each event's state says whether that permission is
 * granted. The task completes in every case, also without an activity or when package info cannot
 * be read.
 */
package app.startup.tasks;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.core.HomeSettings;
import c.a.n.startup.StartupTask;
import c.a.n.startup.TaskCallback;
import c.a.n.startup.TaskType;

import de.talnolor.tracking.Webbug;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class PermissionTrackingTask extends StartupTask {

    public PermissionTrackingTask(TaskCallback callback) {
        super(TaskType.NORMAL, callback);
    }

    @Override
    public void run() {
        if (HomeSettings.getInstance().isTrackingEnabled())
        {
            Activity activity = getActivity();

            if (activity != null) {
                try {
                    // Lists the permissions requested in the app's own manifest, not the granted
                    // ones; the grant state comes from permissionState.
                    PackageInfo info = activity.getPackageManager()
                            .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
                    String[] permissions = info.requestedPermissions;

                    // Track the state of each requested permission; location is tracked only once
                    boolean locationCategoryRan = false;
                    for (String permission : permissions) {
                        switch (permission) {
                            // Only fine location is matched; coarse location falls to default and
                            // is not reported.
                            case Manifest.permission.ACCESS_FINE_LOCATION:
                                if (!locationCategoryRan) {
                                    locationCategoryRan = true;
                                    Webbug.trackEvent("permission-location", new Webbug.KeyValue("state", permissionState(permission)));
                                }
                                break;
                            case Manifest.permission.CAMERA:
                                Webbug.trackEvent("permission-camera", new Webbug.KeyValue("state", permissionState(permission)));
                                break;
                            case Manifest.permission.READ_CALENDAR:
                                Webbug.trackEvent("permission-calendar", new Webbug.KeyValue("state", permissionState(permission)));
                                break;
                            case Manifest.permission.READ_CONTACTS:
                                Webbug.trackEvent("permission-contacts", new Webbug.KeyValue("state", permissionState(permission)));
                                break;
                            default:
                                break;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        }
        // Outside every branch, so the coordinator moves on whatever happened above.
        complete();
    }

    /**
     * Returns "on" when the permission is granted to the activity, and "off" otherwise, including
     * when the activity has been released.
     */
    public final String permissionState(String permission) {
        AppCompatActivity activity = getActivity();
        return activity != null && ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
                ? "on" : "off";
    }

}
