/*
 * Timer task that starts an online-only station table search once period milliseconds have passed
 * since the last refresh, unless the table is loading or firstVisible is set.
 */
package app.fenlaza.listeners;

import de.talnolor.data.TalnolorDataTypes.SearchMode;

import java.util.TimerTask;

public class DelayedRefreshTask extends TimerTask {

	public final StationTableFragment viewModel;
	public final long period;

	public DelayedRefreshTask(StationTableFragment viewModel, long period) {
		this.viewModel = viewModel;
		this.period = period;
	}

	@Override
	public synchronized void run() {
		// Example: period 60000 and lastRefreshTime 10000 make the search due from time 70000; a
		// period of 0 or less never refreshes.
		boolean refreshNeeded = period > 0 && viewModel.lastRefreshTime + period <= System.currentTimeMillis();
		if (refreshNeeded) {
			// Locking the fragment makes the flag checks and the refreshPending update atomic with
			// any other code synchronized on it.
			synchronized (viewModel) {
				if (!viewModel.firstVisible && !viewModel.loading) {
					viewModel.refreshPending = true;
					viewModel.viewModel.requestHandler.search(SearchMode.ONLINE_ONLY, true);
				}
			}
		}
	}
}
