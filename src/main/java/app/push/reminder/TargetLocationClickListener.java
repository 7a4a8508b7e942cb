package app.push.reminder;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;


import de.talnolor.common.R;

import androidx.appcompat.app.AlertDialog;

/**
 * React on click and offer list of possible choices for this parameter.
 */
public class TargetLocationClickListener implements View.OnClickListener {

	/**
	 * To handle the list of possible values
	 */
	public final PushConnectionScreen screen;

	public TargetLocationClickListener(PushConnectionScreen k) {
		this.screen = k;
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(screen.getContext());
		String title = screen.getContext().getResources().getString(R.string.haf_push_target);
		builder.setTitle(title);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(screen.getContext(),
				android.R.layout.simple_list_item_1);
		// Only stops after the current start are offered. When targetLocation is null the list
		// stays empty.
		final int first = screen.startIndex + 1;
		for (int i = first; i < screen.stops.length; i++)
			if (screen.targetLocation != null)
				adapter.add(screen.stops[i].getName());
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position) {
				// The position refers to the filtered adapter, so it is offset by the index of the
				// first offered stop in the full array.
				String stopName = adapter.getItem(position);
				if (stopName != null) {
					screen.targetIndex = first + position;
				}
				PushConnectionScreen.onTargetSelected(screen);
				dialog.dismiss();
			}
		};
		builder.setAdapter(adapter, onClick);
		builder.show();
	}
}
