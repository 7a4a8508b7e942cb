/*
 * Click handler that opens the app settings screen for the activity held by the given image
 * picker.
 */
package app.common;

import android.view.View;

public class ClickListener implements View.OnClickListener {
	public final ImagePicker target;

	public ClickListener(ImagePicker target) {
		this.target = target;
	}

	@Override
	public void onClick(View v) {
		AppUtils.openAppSettings(target.activity);
	}
}
