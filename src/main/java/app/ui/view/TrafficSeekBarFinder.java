/*
 * Kotlin zero-argument function that finds the traffic settings seek bar in its
 * TrafficSettingsControl on each invoke. checkNotNullExpressionValue throws a NullPointerException
 * if the id is absent, so the result is never null before the cast to SeekBar.
 */
package app.ui.view;

import android.view.View;
import android.widget.SeekBar;

import de.talnolor.common.R;
import de.talnolor.ui.view.TrafficSettingsControl;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TrafficSeekBarFinder extends Lambda<SeekBar> implements Function0<SeekBar> {
    public final TrafficSettingsControl control;

    public final SeekBar invoke() {
        View view = this.control.findViewById(R.id.seek_mobilitymap_traffic_settings);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.seek_m\u2026litymap_traffic_settings)");
        return (SeekBar)view;
    }

    public TrafficSeekBarFinder(TrafficSettingsControl control) {
        super(0);
        this.control = control;
    }
}
