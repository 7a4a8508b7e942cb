/*
 * Request tab of the log details screen. Before inflating the layout, it registers
 * RequestLogBinder observers, each tagged with a number, on the headers, body, status, title and
 * url live data. These live data come from the activity-scoped LogDetailsViewModel. findCachedView
 * memoizes findViewById results per id until onDestroyView clears the cache.
 */
package app.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.talnolor.android.R;

import java.util.HashMap;

import unnamed.RequestLogBinder;

public final class RequestPageFragment extends Fragment {
    public HashMap viewCache;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Scoping the provider to requireActivity gives the same LogDetailsViewModel instance that
		// the response page gets, so both pages show one entry.
		LogDetailsViewModel logDetailsViewModel = new androidx.lifecycle.ViewModelProvider(requireActivity()).get(LogDetailsViewModel.class);

		// update the details view when data in the view model changes
		logDetailsViewModel.requestHeaders.observe(getViewLifecycleOwner(), new RequestLogBinder<>(0, this));
		logDetailsViewModel.requestBody.observe(getViewLifecycleOwner(), new RequestLogBinder<>(1, this));
		logDetailsViewModel.status.observe(getViewLifecycleOwner(), new RequestLogBinder<>(4, this));
		logDetailsViewModel.title.observe(getViewLifecycleOwner(), new RequestLogBinder<>(3, this));
		logDetailsViewModel.url.observe(getViewLifecycleOwner(), new RequestLogBinder<>(2, this));

		return inflater.inflate(R.layout.haf_log_details_request_page, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cached views belong to the destroyed view tree; clearing the cache keeps a recreated
		// view from receiving stale references.
		HashMap cache = viewCache;
		if (cache != null) {
			cache.clear();
		}
	}

	public View findCachedView(int id) {
		if (viewCache == null) {
			viewCache = new HashMap();
		}
		View view = (View) viewCache.get(id);
		if (view == null) {
			View root = getView();
			if (root == null) {
				// Before the view exists or after it is destroyed there is no root, so null is
				// returned and nothing is cached.
				return null;
			}
			view = root.findViewById(id);
			// A missing view is stored as null, which reads back as a miss, so it is looked up
			// again on the next call.
			viewCache.put(id, view);
		}
        return view;
	}
}
