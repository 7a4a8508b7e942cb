/*
 * Copies the countdown flag into the fragment, null counting as false, then calls trackDisplay.
 */
package app.fenlaza.listeners;

import androidx.lifecycle.Observer;

public class MapFlagObserver implements Observer<Boolean> {

	public final StationTableFragment viewModel;

	public MapFlagObserver(StationTableFragment viewModel) {
		this.viewModel = viewModel;
	}

	@Override
	public void onChanged(Boolean state) {
		viewModel.countdownMode = state != null && state;
		viewModel.trackDisplay();
	}
}
