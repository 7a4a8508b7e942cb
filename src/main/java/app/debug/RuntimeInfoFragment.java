/*
 * Runtime info tab: it shows the tree from HciUtils.collectRuntimeInfo with an extra config group
 * placed first. It also offers a share menu item that sends the text from
 * HciUtils.formatRuntimeInfo. The config group holds one switch backed by the "debug_map_info"
 * preference, which is read through DebugPrefReader and written through DebugPrefWriter.
 * DebugInfoAdapter is used because it adds the switch row type that DebugPrefItem nodes need.
 */
package app.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppUtils;
import app.connection.details.TreeAdapter;
import app.connection.details.TreeAdapter.TreeNode;
import app.hci.util.HciUtils;

import de.talnolor.android.R;

public final class RuntimeInfoFragment extends Fragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call onCreateOptionsMenu is not invoked, and the share item would not
		// appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.haf_debug_runtimeinfo, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		View view = inflater.inflate(R.layout.haf_tab_runtime_info, container, false);

		RecyclerView list = view.findViewById(R.id.list_runtime_info);
		TreeAdapter<TreeAdapter.TreeViewHolder> adapter = new DebugInfoAdapter();

		TreeNode runtimeInfo = HciUtils.collectRuntimeInfo(requireContext());
		TreeNode configGroup = new InfoGroupItem(getString(de.talnolor.common.R.string.haf_debug_config_title));
		// The reader and the writer use the same key, so the switch shows the value it last
		// stored.
		configGroup.addChild(new DebugPrefItem(view.getContext().getString(de.talnolor.common.R.string.haf_debug_map_enabled),
				new DebugPrefWriter(requireContext(), "debug_map_info"),
				new DebugPrefReader(requireContext(), "debug_map_info")), configGroup.getChildren().size());
		// Index 0 puts the config group ahead of all collected runtime groups.
		runtimeInfo.addChild(configGroup, 0);
		adapter.setRoot(runtimeInfo, false);
		list.setAdapter(adapter);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
	    if (item.getItemId() == de.talnolor.common.R.id.menu_share) {
		    // Formats the runtime info anew on each tap instead of reading the displayed tree.
		    String runtimeInfo = HciUtils.formatRuntimeInfo(requireContext());
	    	AppUtils.shareText(requireContext(), "", runtimeInfo, null);
	    	return true;
	    }
        // Any other item goes to the default handling, and its result is returned.
        return super.onOptionsItemSelected(item);
    }
}
