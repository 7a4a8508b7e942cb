/*
 * Calls TrafficSettingsControl.updateSettings on every progress change, whether from the user or
 * from code, not only on release. The start and stop callbacks only run the Kotlin null check,
 * which throws if the seek bar is null.
 */
package app.ui.view;

import android.widget.SeekBar;

import de.talnolor.ui.view.TrafficSettingsControl;

import kotlin.jvm.internal.Intrinsics;

public final class TrafficSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final TrafficSettingsControl control;

    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean b) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
        TrafficSettingsControl.updateSettings(this.control);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
    }

    public TrafficSeekListener( TrafficSettingsControl control) {
        this.control = control;
    }
}
