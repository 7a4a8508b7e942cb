/*
 * Response tab of the log details screen. After the layout is inflated, onViewCreated attaches
 * ResponseLogBinder observers for the response text and headers and a LogResponseObserver for the
 * decoded image. It also sets an OpenFileClickListener on the response link, and all of these use
 * the activity-scoped LogDetailsViewModel. findCachedView memoizes view lookups by id until
 * onDestroyView clears them.
 */
package app.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.talnolor.android.R;

import java.util.HashMap;

import unnamed.ResponseLogBinder;

public final class ResponsePageFragment extends Fragment {
    public HashMap viewCache;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.haf_log_details_response_page, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cached views belong to the destroyed view tree; clearing keeps a recreated view from
		// receiving stale ones.
		HashMap cache = viewCache;
		if (cache != null) {
			cache.clear();
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LogDetailsViewModel logDetailsViewModel = new androidx.lifecycle.ViewModelProvider(requireActivity()).get(LogDetailsViewModel.class);

		// update the details view when data in the view model changes
		logDetailsViewModel.responseText.observe(getViewLifecycleOwner(), new ResponseLogBinder<>(0, this));
		logDetailsViewModel.responseImage.observe(getViewLifecycleOwner(), new LogResponseObserver<>(this));

		logDetailsViewModel.responseHeaders.observe(getViewLifecycleOwner(), new ResponseLogBinder<>(1, this));

		// The lookup succeeds here because getView already returns the inflated layout in
		// onViewCreated; in onCreateView it would return null and the link would get no listener.
		TextView fileLink = (TextView) findCachedView(R.id.text_log_response);
		if (fileLink != null) {
			fileLink.setOnClickListener(new OpenFileClickListener(this, logDetailsViewModel));
		}
	}

	public View findCachedView(int id) {
		if (viewCache == null) {
			viewCache = new HashMap();
		}
		View view = (View) viewCache.get(id);
		if (view == null) {
			View root = getView();
			// With no root view, null is returned and nothing is cached, so a later call can still
			// find the view.
			if (root == null) {
				return null;
			}
			view = root.findViewById(id);
			viewCache.put(id, view);
		}
        return view;
	}
}
