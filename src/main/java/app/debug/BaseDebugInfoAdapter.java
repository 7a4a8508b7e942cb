package app.debug;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.connection.details.TreeAdapter;

import de.talnolor.android.R;

/**
 * A adapter for debug information items that are grouped and shown as tree structure.
 */
public class BaseDebugInfoAdapter extends TreeAdapter<TreeAdapter.TreeViewHolder> {
	@NonNull
	@Override
	public TreeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Type 1 gets a heading row. Type 2 and any unknown type, such as the root's 0 or switch
		// type 3, fall back to an entry row.
		switch (viewType) {
			// heading item
			case 1:
				return new HeadingViewHolder(LayoutInflater.from(parent.getContext())
						.inflate(R.layout.haf_debug_info_header_item, parent, false));
			// entry item
			case 2:
			default:
				return new EntryViewHolder(LayoutInflater.from(parent.getContext())
						.inflate(R.layout.haf_debug_info_normal_item, parent, false));
		}
	}
}
