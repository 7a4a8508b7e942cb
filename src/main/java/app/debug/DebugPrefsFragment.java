/*
 * Builds the first debug page in code rather than from a layout. A top RecyclerView shows a
 * TreeAdapter tree with one group holding two preference switches. A second RecyclerView under it
 * shows the request log through LogTreeAdapter. Each switch pairs a writer and a reader made with
 * the same preference key, so renaming a key means changing both.
 */
package app.debug;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.Fragment;

import app.connection.details.TreeAdapter;

/**
 * First page of the debug info: switches for the debug preferences (request logging and the map
 * info overlay), stored in the default shared preferences, and under them the logged requests by
 * day (a request opens its details).
 */
public final class DebugPrefsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        Context context = requireContext();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));

        TreeAdapter<TreeAdapter.TreeViewHolder> adapter = new DebugInfoAdapter();
        TreeAdapter.TreeNode prefs = new InfoGroupItem(getString(de.talnolor.common.R.string.haf_debug_config_title));
        // Both the writer and the reader take the key "logging_enabled"; if they differ, the
        // switch would show a value other than the one it writes.
        prefs.addChild(new DebugPrefItem(getString(de.talnolor.common.R.string.haf_debug_logging_enabled),
                new DebugPrefWriter(context, "logging_enabled"),
                new DebugPrefReader(context, "logging_enabled")), 0);
        prefs.addChild(new DebugPrefItem(getString(de.talnolor.common.R.string.haf_debug_map_enabled),
                new DebugPrefWriter(context, "debug_map_info"),
                new DebugPrefReader(context, "debug_map_info")), 1);
        adapter.setRoot(prefs, true);
        list.setAdapter(adapter);

        RecyclerView logList = new RecyclerView(context);
        logList.setLayoutManager(new LinearLayoutManager(context));
        // Passing the view's lifecycle owner ties the log list to this view rather than to the
        // fragment, which can outlive its view.
        logList.setAdapter(new LogTreeAdapter(context, getViewLifecycleOwner()));
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        // The switches take only the height they need, while the log list has height 0 with weight
        // 1, so it fills all the space left below them.
        page.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        page.addView(logList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return page;
    }
}
