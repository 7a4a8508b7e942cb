/*
 * Opens a list dialog of delay choices and writes the chosen one back to the subscribe screen. The
 * screen holds two parallel arrays, delayTexts for display and delayMinutes for the stored value,
 * and the tapped position indexes both.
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
public class DelayTimeClickListener implements View.OnClickListener {

	/**
	 * To handle the list of possible values
	 */
	public final PushSubscribeScreen screen;

	public DelayTimeClickListener(PushSubscribeScreen q) {
		this.screen = q;
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(screen.getContext());
		String title = screen.getContext().getResources().getString(R.string.haf_push_delay_time);
		builder.setTitle(title);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(screen.getContext(),
				android.R.layout.simple_list_item_1);
		adapter.addAll(screen.delayTexts);
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position) {
				// Picking position 2, for example, shows delayTexts[2] as the button summary and
				// stores delayMinutes[2], so the two arrays must keep the same order and length.
				screen.delayButton.setSummaryText(screen.delayTexts[position]);
				screen.subscription.setDelay(screen.delayMinutes[position]);
				dialog.dismiss();
			}
		};
		builder.setAdapter(adapter, onClick);
		builder.show();
	}
}
