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
		e.a builder = new e.a(screen.getContext());
		String title = screen.getContext().getResources().getString(R.string.haf_push_start);
		builder.a.f = title;
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(screen.getContext(),
				android.R.layout.simple_list_item_1);
		// The last stop is left out, because a start needs at least one later stop as target. When
		// startLocation is null the list stays empty.
		for (int i = 0; i < screen.stops.length - 1; i++)
			if (screen.startLocation != null)
				adapter.add(screen.stops[i].getName());
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position) {
				// The position refers to the adapter, not the stops array. The name is mapped back
				// to the first stop carrying it.
				String stopName = adapter.getItem(position);
				if (stopName != null) {
					for (int i = 0; i < screen.stops.length; i++)
						if (stopName.equals(screen.stops[i].getName())) {
							screen.startIndex = i;
							break;
						}
				}
				// The target is kept strictly after the start. For example, start 3 with target 2
				// moves the target to 4.
				if (screen.targetIndex <= screen.startIndex)
					screen.targetIndex = screen.startIndex + 1;
				screen.updateLocationButtons();
				dialog.dismiss();
			}
		};
		AlertController.b params = builder.a;
		params.t = adapter;
		params.u = onClick;
		builder.o();
	}
}
