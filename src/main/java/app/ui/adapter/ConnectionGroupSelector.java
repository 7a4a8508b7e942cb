/*
 * Holds the configured connection groups and two RecyclerView adapters that show the groups whose
 * searches were added, with one selection shared by both. The tab adapter is capped so that its
 * groups plus an optional expand tile fill columnCount columns; the list adapter exists only when
 * there are more groups than MAX_TABS and has no cap. Groups enter through addGroup on an adapter.
 * A tile tap calls select, which stores the id in the shared State and redraws both adapters so
 * the highlight matches in each.
 */
package app.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.connection.ConnectionLoader;
import app.core.ui.groups.ConnectionGroupsController;
import app.util.AppUtils;

import de.talnolor.app.MainConfig;
import de.talnolor.data.request.connection.groups.ConnectionGroupConfiguration;

/**
 * Lets the user pick one of the connection groups of a grouped trip search. Up to MAX_TABS
 * groups are shown as tabs; with more groups the last tab opens the full list (the list adapter).
 */
public class ConnectionGroupSelector {

    public static final int MAX_TABS = 4;

    /** The selection, kept across the adapters. */
    public static class State {
        public String selectedGroupId;
    }

    public final Context context;
    public final State state = new State();
    public final List<ConnectionGroupConfiguration> groups = new ArrayList<>();
    public final List<ConnectionGroupConfiguration> configured;
    public final int columnCount;
    public final GroupAdapter tabAdapter;
    public final GroupAdapter listAdapter;

    public ConnectionGroupSelector(Context context) {
        this.context = context;
        this.configured = MainConfig.instance.getConnectionGroupConfigurations().getGroups();
        boolean needsList = configured.size() > MAX_TABS;
        // Columns: 0 groups give 1, 2 give 2, and 6 give 4 because of the cap at MAX_TABS.
        this.columnCount = Math.max(1, Math.min(configured.size(), MAX_TABS));
        // With 6 groups the tabs hold 3 groups plus the expand tile, 4 tiles for 4 columns; with 4
        // or fewer groups all of them are tabs and there is no tile.
        this.tabAdapter = new GroupAdapter(needsList ? MAX_TABS - 1 : MAX_TABS, needsList);
        // Null when all groups fit as tabs, so callers of getListAdapter must allow for null.
        this.listAdapter = needsList ? new GroupAdapter(Integer.MAX_VALUE, false) : null;
    }

    /** The configured group with the id, or null. */
    public static ConnectionGroupConfiguration findConfiguration(String id) {
        if (id == null) {
            return null;
        }
        // Static, so it reads the configuration itself instead of an instance's configured list.
        for (ConnectionGroupConfiguration configuration : MainConfig.instance.getConnectionGroupConfigurations().getGroups()) {
            if (id.equals(configuration.getId())) {
                return configuration;
            }
        }
        return null;
    }

    public GroupAdapter getTabAdapter() {
        return tabAdapter;
    }

    public GroupAdapter getListAdapter() {
        return listAdapter;
    }

    /**
     * The id is not checked against the groups; a null id leaves no tile selected.
     */
    public void select(String id) {
        state.selectedGroupId = id;
        tabAdapter.notifyDataSetChanged();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /** Groups as tiles; a tap selects the group and tells the click listener. */
    public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupHolder> {

        /**
         * The adapter is an inner class: it reads the outer context, the configured order, the
         * shared groups list and the selection state.
         */
        public final int maxGroups;
        public final boolean withExpandTile;
        public final List<ConnectionGroupConfiguration> shown = new ArrayList<>();
        public ConnectionGroupsController.OnGroupSelectedListener clickListener;
        public View.OnClickListener expandListener;

        public GroupAdapter(int maxGroups, boolean withExpandTile) {
            this.maxGroups = maxGroups;
            this.withExpandTile = withExpandTile;
        }

        /** Adds a group once its search has been set up, in the configured order. */
        public void addGroup(ConnectionGroupConfiguration configuration, ConnectionLoader loader) {
            // A group whose id is already shown is ignored, so adding the same group twice changes
            // nothing.
            for (ConnectionGroupConfiguration group : shown) {
                if (group.getId().equals(configuration.getId())) {
                    return;
                }
            }
            // Finds the first shown group that comes later in the configured order and inserts the
            // new group before it. Example: configured A,B,C,D and shown A,C; adding B stops at C
            // and gives A,B,C. A configuration missing from the configured list has order -1 and
            // goes first.
            int index = 0;
            int order = configured.indexOf(configuration);
            while (index < shown.size() && configured.indexOf(shown.get(index)) < order) {
                index++;
            }
            shown.add(index, configuration);
            // groups is shared by both adapters and collects each added configuration once.
            if (!groups.contains(configuration)) {
                groups.add(configuration);
            }
            notifyDataSetChanged();
        }

        public int groupCount() {
            // Rows beyond maxGroups stay in shown but are not displayed.
            return Math.min(shown.size(), maxGroups);
        }

        @Override
        public int getItemCount() {
            return groupCount() + (withExpandTile ? 1 : 0);
        }

        @NonNull
        @Override
        public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView tile = new TextView(parent.getContext());
            int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, parent.getResources().getDisplayMetrics()));
            tile.setPadding(padding, padding, padding, padding);
            tile.setGravity(Gravity.CENTER);
            tile.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new GroupHolder(tile);
        }

        @Override
        public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
            TextView tile = (TextView) holder.itemView;
            // Positions past the group rows belong to the expand tile; with 3 group rows it is
            // position 3.
            if (position >= groupCount()) {
                tile.setText("\u2026");
                tile.setSelected(false);
                // Listeners are set on every bind because holders are reused for other positions;
                // a null expandListener removes the tile's click action.
                tile.setOnClickListener(expandListener);
                return;
            }
            final ConnectionGroupConfiguration configuration = shown.get(position);
            tile.setText(AppUtils.getConnectionGroupName(context, configuration));
            tile.setSelected(configuration.getId().equals(state.selectedGroupId));
            // A tap first selects the group in both adapters, then tells clickListener if one is
            // set.
            tile.setOnClickListener(v -> {
                select(configuration.getId());
                if (clickListener != null) {
                    clickListener.onGroupSelected(configuration);
                }
            });
        }

        public class GroupHolder extends RecyclerView.ViewHolder {
            public GroupHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
