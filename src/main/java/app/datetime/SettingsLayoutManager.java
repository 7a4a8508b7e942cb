package app.datetime;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LayoutManager for the permission list of the settings screen
 */
public class SettingsLayoutManager extends LinearLayoutManager {

    public final SettingsFragment settingsFragment;

    /**
     * Always vertical and not reversed.
     */
    public SettingsLayoutManager(SettingsFragment settingsFragment, Context context) {
        super(context, RecyclerView.VERTICAL, false);
        this.settingsFragment = settingsFragment;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
