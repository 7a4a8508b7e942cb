/*
 * Shows the station list only when the item list is non-null and has at least one entry; null or
 * empty hides it.
 */
package app.fenlaza.listeners;

import androidx.lifecycle.Observer;

import app.common.ViewUtilsKt;
import app.push.subscription.ItemList;

public class ListEmptyObserver implements Observer<ItemList> {

	public final StationTableFragment viewModel;

	public ListEmptyObserver(StationTableFragment viewModel) {
		this.viewModel = viewModel;
	}

	@Override
	public void onChanged(ItemList i) {
		ViewUtilsKt.setVisibleSimple(viewModel.stationList, i != null && i.size() > 0);
	}
}
