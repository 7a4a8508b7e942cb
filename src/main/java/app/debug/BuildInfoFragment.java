/*
 * Builds a tab that lists the static fields of each build config class named in SOURCES, with one
 * heading group per class that can be loaded. onCreateView looks up each class by name and skips
 * any that is absent from the build. It then reads every declared field with a null receiver and
 * adds a name/value entry under that class's group. The filled tree is handed to a
 * BaseDebugInfoAdapter on the RecyclerView.
 */
package app.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.connection.details.TreeAdapter;
import app.connection.details.TreeAdapter.TreeNode;

import de.talnolor.android.R;

import java.lang.reflect.Field;
import java.util.Map;

import kotlin.Pair;

public final class BuildInfoFragment extends Fragment {
	/**
	 * List of build config classes that shall be displayed on the debug info screen.
	 */
	public static final Map<String, String> SOURCES = kotlin.collections.MapsKt.mapOf(
			new Pair<>("de.talnolor.android.BuildConfig", "TALNOLOR App"),
			new Pair<>("com.siemens.sdk.flow.BuildConfig", "TRM")
	);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.haf_tab_build_info, container, false);

		RecyclerView list = view.findViewById(R.id.list_build_info);
		TreeAdapter<TreeAdapter.TreeViewHolder> adapter = new BaseDebugInfoAdapter();

		// Root of the tree; each class that loads adds one group child to it.
		TreeNode treeRoot = new TreeNode(0, null);

		for (Map.Entry<String, String> entry : SOURCES.entrySet()) {
			boolean classExists = false;
			try {
				Class.forName(entry.getKey());
				classExists = true;
			} catch (ClassNotFoundException e) {
				// build config class is not part of this build
			}
			if (classExists) {
				TreeNode infoGroup = new InfoGroupItem(entry.getValue());
				Class<?> buildConfigClass = null;
				try {
					buildConfigClass = Class.forName(entry.getKey());
				} catch (ClassNotFoundException e) {
					// build config class is not part of this build
				}
				if (buildConfigClass != null) {
					for (Field member : buildConfigClass.getDeclaredFields()) {
						String name = member.getName();
						Object fieldValue = null;
						try {
							// get(null) reads a static field's value; an inaccessible field lands
							// in the catch and is shown as the text "null".
							fieldValue = member.get(null);
						} catch (IllegalAccessException | IllegalArgumentException e) {
							// value is shown as "null"
						}
						String value;
						if (fieldValue == null || (value = fieldValue.toString()) == null) {
							value = "null";
						}
						// Inserting at the current child count appends, so entries keep the order
						// getDeclaredFields returns them in.
						infoGroup.addChild(new InfoItem(name, value), infoGroup.getChildren().size());
					}
				}
				treeRoot.addChild(infoGroup, treeRoot.getChildren().size());
			}
		}
		adapter.setRoot(treeRoot, false);
		list.setAdapter(adapter);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
