/*
 * Gives screens one point of access to shared app services: the context, the hosting activity,
 * navigation, map control, a placeholder marker, permission handling and the result registry.
 */
package app.core;

import android.content.Context;

import app.permission.PermissionHost;

public interface AppComponents {

    Context getContext();

    androidx.appcompat.app.AppCompatActivity getEventBus();

    /** The hosting activity, the same object as getEventBus. */
    default androidx.appcompat.app.AppCompatActivity getActivity() {
        return getEventBus();
    }

    Navigator getNavigator();

    MapController getMapController();

    Marker getPlaceholder();

    PermissionHost getPermissionHost();

    ResultRegistry getSettings();
}
