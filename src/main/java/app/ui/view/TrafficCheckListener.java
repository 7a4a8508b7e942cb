/*
 * Reapplies its TrafficSettingsControl's traffic settings through the static updateSettings on
 * every check change, whichever way it went.
 */
package app.ui.view;

import android.widget.CompoundButton;

import de.talnolor.ui.view.TrafficSettingsControl;

public final class TrafficCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final TrafficSettingsControl control;

    public TrafficCheckListener(TrafficSettingsControl control) {
        this.control = control;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        TrafficSettingsControl.updateSettings(this.control);
    }
}
