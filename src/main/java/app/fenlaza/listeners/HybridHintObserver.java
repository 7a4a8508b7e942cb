/*
 * Reacts to each station list load result: after a successful load that brought items while
 * moreRequested is set, it clears the flag and scrolls the list to the top, and it shows an
 * offline hint when hybrid search returned an empty list.
 */
package app.fenlaza.listeners;

import android.view.View;

import androidx.lifecycle.Observer;

import app.core.AppConfig;
import app.push.subscription.ItemList;
import app.push.subscription.LoadState;
import app.push.subscription.Resource;
import app.util.AppUtils;

import de.talnolor.app.MainConfig;

public class HybridHintObserver implements Observer<Resource<ItemList>> {

	public final StationTableFragment viewModel;

	public HybridHintObserver(StationTableFragment viewModel) {
		this.viewModel = viewModel;
	}

	@Override
	public void onChanged(Resource<ItemList> value) {
		if (viewModel.stationList != null && viewModel.moreRequested && value != null && value.status == LoadState.SUCCESS) {
			// An empty success leaves moreRequested set, so the scroll happens on the next
			// non-empty result.
			if (value.data != null && value.data.size() > 0) {
				viewModel.moreRequested = false;
				viewModel.stationList.scrollToPosition(0);
			}
		}

		if (viewModel.offlineText != null) {
			boolean isonlyOffline = AppConfig.instance.getSearchMethod() == MainConfig.SearchMethod.HYBRID && value != null && value.data != null && value.data.isEmpty();
			// The hint stays hidden while loading, but its text is still refreshed from the route
			// of the empty list.
			viewModel.offlineText.setVisibility(isonlyOffline && value.status != LoadState.LOADING ? View.VISIBLE : View.GONE);
			if (isonlyOffline) {
				viewModel.offlineText.setText(AppUtils.buildOfflineHint(viewModel.getContext(), value.data.getRoute()));
			}
		}
	}
}
