/*
 * Opens a list dialog of lead time choices and applies the chosen one to the subscribe screen. The
 * adapter is filled from leadTimeTexts, and the tapped position reads that array and the parallel
 * leadTimeMinutes array.
 */
package app.push.reminder;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;


import de.talnolor.common.R;

import androidx.appcompat.app.AlertDialog;

/**
 * React on click and offer list of possible choices for this parameter.
 */
public class LeadTimeClickListener implements View.OnClickListener {

	/**
	 * To handle the list of possible values
	 */
	public final PushSubscribeScreen screen;

	public LeadTimeClickListener(PushSubscribeScreen q) {
		this.screen = q;
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(screen.getContext());
		String title = screen.getContext().getResources().getString(R.string.haf_push_lead_time);
		builder.setTitle(title);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(screen.getContext(),
				android.R.layout.simple_list_item_1);
		adapter.addAll(screen.leadTimeTexts);
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position) {
				// The summary and the stored minutes come from the same index, so with position 1
				// the button shows leadTimeTexts[1] and the subscription gets leadTimeMinutes[1];
				// both arrays need matching order.
				screen.leadTimeButton.setSummaryText(screen.leadTimeTexts[position]);
				screen.subscription.setLeadTime(screen.leadTimeMinutes[position]);
				dialog.dismiss();
			}
		};
		builder.setAdapter(adapter, onClick);
		builder.show();
	}
}
