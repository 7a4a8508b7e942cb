/*
 * Tracks loading of the station table: any state other than LOADING counts as finished, stamping
 * lastRefreshTime, clearing refreshPending and calling the error dialog helper, while every state
 * updates the views.
 */
package app.fenlaza.listeners;

import androidx.lifecycle.Observer;

import app.push.subscription.LoadState;
import app.client.VersionInfo;
import app.util.AppUtils;

public class LoadStateObserver implements Observer<LoadState> {

	public final StationTableFragment viewModel;

	public LoadStateObserver(StationTableFragment viewModel) {
		this.viewModel = viewModel;
	}

	@Override
	public void onChanged(LoadState s) {
		viewModel.loading = s == LoadState.LOADING;
		if (!viewModel.loading) {
			// DelayedRefreshTask measures its period from this timestamp.
			viewModel.lastRefreshTime = System.currentTimeMillis();
			viewModel.refreshPending = false;
			AppUtils.showErrorDialog(viewModel.getContext(), VersionInfo.VersionState.DENIED, null);
		}
		viewModel.updateViews();
	}
}
