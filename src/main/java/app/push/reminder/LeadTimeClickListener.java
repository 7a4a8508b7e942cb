package app.push.reminder;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertController;

import de.talnolor.common.R;

import h.b.a.e;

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
		e.a builder = new e.a(screen.getContext());
		String title = screen.getContext().getResources().getString(R.string.haf_push_lead_time);
		builder.a.f = title;
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(screen.getContext(),
				android.R.layout.simple_list_item_1);
		// The list position indexes both leadTimeTexts and leadTimeMinutes. The two arrays must
		// stay parallel and of equal length.
		adapter.addAll(screen.leadTimeTexts);
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position) {
				// The summary text and the stored minutes come from the same position, so they
				// always match.
				screen.leadTimeButton.setSummaryText(screen.leadTimeTexts[position]);
				screen.subscription.setLeadTime(screen.leadTimeMinutes[position]);
				dialog.dismiss();
			}
		};
		AlertController.b params = builder.a;
		params.t = adapter;
		params.u = onClick;
		builder.o();
	}
}
