package app.push.reminder;

import android.widget.Button;
import android.widget.CompoundButton;

import app.util.AppUtils;

import java.util.Vector;

/**
 * Set state of button according to checks.
 */
public final class MonitorFlagCheckListener implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Related Checkboxes for activating
	 */
	public final Vector checks;
	/**
	 * Related Button for activating
	 */
	public final Button button;

	/**
	 * The vector is kept by reference, so checkboxes added to it later are also considered.
	 */
	public MonitorFlagCheckListener(Vector vector, Button b) {
		checks = vector;
		button = b;
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		// The button state is recomputed from all checks, whatever box changed.
		AppUtils.updateButtonState(checks, button);
	}
}
