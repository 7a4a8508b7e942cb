package app.ui.view;

import androidx.lifecycle.MutableLiveData;

import java.util.Locale;

import app.common.PermissionUtils.PermissionState;

/**
 * One entry of the settings' permission list: a permission (or a group of permissions asked for
 * together, the first naming the group), its current state and the key it is tracked under.
 */
public class PermissionItem {

    public final String[] permission;
    public final String trackingKey;
    public final MutableLiveData<PermissionState> state = new MutableLiveData<>();

    public PermissionItem(String[] permission) {
        this.permission = permission;
        String name = permission[0];
        this.trackingKey = "permission-" + name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }
}
