/*
 * Adds a third view type, 3, to the heading and entry types of BaseDebugInfoAdapter; it inflates a
 * switch row for DebugPrefItem nodes, and every other type falls through to the base class.
 */
package app.debug;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.connection.details.TreeAdapter;

import de.talnolor.android.R;

public final class DebugInfoAdapter extends BaseDebugInfoAdapter {
    @NonNull
    @Override
    public TreeAdapter.TreeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            // switch item
            case 3:
                return new SwitchViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.haf_debug_info_switch_item, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }
}
