/*
 * Stores each search text as the fragment title and also shows it on the host fragment when one
 * exists, so the stored title is kept even without a host.
 */
package app.fenlaza.listeners;

import androidx.lifecycle.Observer;

public class SearchTextObserver implements Observer<String> {

	public final StationTableFragment viewModel;

	public SearchTextObserver(StationTableFragment viewModel) {
		this.viewModel = viewModel;
	}

	@Override
	public void onChanged(String searchText) {
		viewModel.title = searchText;
		if (viewModel.hostFragment != null) {
			viewModel.hostFragment.setTitleText(searchText);
		}
	}
}
