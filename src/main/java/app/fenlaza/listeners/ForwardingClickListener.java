/*
 * Forwards clicks to the footer's onClickListener, read at click time so a listener set later
 * still receives them; with none set the click is ignored.
 */
package app.fenlaza.listeners;

import android.view.View;

import app.stationboard.table.StationTableFooter;

public final class ForwardingClickListener implements View.OnClickListener {

	public final StationTableFooter holder;

	public ForwardingClickListener(StationTableFooter holder) {
		this.holder = holder;
	}

	@Override
	public final void onClick(View v) {
		View.OnClickListener listener = holder.onClickListener;
		if (listener != null) {
			listener.onClick(v);
		}
	}
}
