/*
 * Hosts the library version list: it inflates the tab layout and, if that layout contains the list
 * view, attaches a LibraryVersionAdapter built from the fragment's context.
 */
package app.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import de.talnolor.android.R;

public final class LibraryVersionsFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.haf_tab_library_versions, container, false);

		// The list id comes from the common module's resources, while the layout comes from the
		// app module; a null lookup leaves the tab empty.
		RecyclerView versionList = view.findViewById(de.talnolor.common.R.id.list_versions);
		if (versionList != null) {
			versionList.setAdapter(new LibraryVersionAdapter(requireContext()));
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
