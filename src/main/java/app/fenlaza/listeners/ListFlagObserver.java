/*
 * Copies the grouped flag into the fragment, treating null as false, and calls trackDisplay after
 * each change.
 */
package app.fenlaza.listeners;

import androidx.lifecycle.Observer;

public class ListFlagObserver implements Observer<Boolean> {

	public final StationTableFragment viewModel;

	public ListFlagObserver(StationTableFragment viewModel) {
		this.viewModel = viewModel;
	}

	@Override
	public void onChanged(Boolean groupedObserver) {
		viewModel.groupedMode = groupedObserver != null && groupedObserver;
		viewModel.trackDisplay();
	}
}
