/*
 * Writes the request time of the current connection request into the fragment's date text, using a
 * NORMAL formatted string as the visible text and a DESCRIPTION formatted one as the content
 * description read by accessibility services.
 */
package app.fenlaza.listeners;

import android.content.Context;

import androidx.lifecycle.Observer;

import app.common.TextStyle;
import app.push.subscription.TalnolorDateTime;
import app.stationinput.ConnectionRequest;
import app.util.AppUtils;

public class LocationHeadObserver implements Observer<ConnectionRequest> {

	public final StationTableFragment viewModel;

	public LocationHeadObserver(StationTableFragment viewModel) {
		this.viewModel = viewModel;
	}

	@Override
	public void onChanged(ConnectionRequest req) {
		// Does nothing while connectionDateText is missing.
		if (viewModel.connectionDateText != null) {
			TalnolorDateTime date = req != null ? req.requestTime : null;
			// A null request or a null request time falls back to a newly created
			// TalnolorDateTime.
			if (date == null) {
				date = new TalnolorDateTime();
			}
			Context ctx = viewModel.getContext();
			String formattedDate = AppUtils.formatDateWithRelative(ctx, date, true, TextStyle.NORMAL);
			String accDate = AppUtils.formatDateWithRelative(ctx, date, true, TextStyle.DESCRIPTION);
			viewModel.connectionDateText.setText(formattedDate);
			viewModel.connectionDateText.setContentDescription(accDate);
		}
	}
}
