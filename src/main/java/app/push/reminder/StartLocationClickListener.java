package app.push.reminder;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;


import de.talnolor.common.R;

import androidx.appcompat.app.AlertDialog;

/**
 * React on click and offer list of possible choices for this parameter.
 */
public class StartLocationClickListener implements View.OnClickListener {

	/**
	 * To handle the list of possible values
	 */
	public final PushConnectionScreen screen;

	public StartLocationClickListener(PushConnectionScreen k) {
		this.screen = k;
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(screen.getContext());
		String title = screen.getContext().getResources().getString(R.string.haf_push_start);
		builder.setTitle(title);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(screen.getContext(),
				android.R.layout.simple_list_item_1);
		// The last stop is left out, because a start needs at least one later stop as target. When
		// startLocation is null the list stays empty.
		for (int i = 0; i < screen.stops.length - 1; i++)
			if (screen.startLocation != null)
				adapter.add(screen.stops[i].getName());
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position) {
				// The adapter lists the stops from the first one in order, so the position is the
				// index in the stops array.
				String stopName = adapter.getItem(position);
				if (stopName != null) {
					screen.startIndex = position;
				}
				// The target is kept strictly after the start. For example, start 3 with target 2
				// moves the target to 4.
				if (screen.targetIndex <= screen.startIndex)
					screen.targetIndex = screen.startIndex + 1;
				screen.updateLocationButtons();
				dialog.dismiss();
			}
		};
		builder.setAdapter(adapter, onClick);
		builder.show();
	}
}
