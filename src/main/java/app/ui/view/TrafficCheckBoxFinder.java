/*
 * Kotlin zero-argument function that finds the traffic settings check box in its
 * TrafficSettingsControl on each invoke. checkNotNullExpressionValue throws a NullPointerException
 * if the id is absent, so the result is never null before the cast to CheckBox.
 */
package app.ui.view;

import android.view.View;
import android.widget.CheckBox;

import de.talnolor.common.R;
import de.talnolor.ui.view.TrafficSettingsControl;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TrafficCheckBoxFinder extends Lambda<CheckBox> implements Function0<CheckBox> {
    public final TrafficSettingsControl control;

    public final CheckBox invoke() {
        View view = this.control.findViewById(R.id.check_mobilitymap_traffic_settings);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.check_\u2026litymap_traffic_settings)");
        return (CheckBox)view;
    }

    public TrafficCheckBoxFinder(TrafficSettingsControl control) {
        super(0);
        this.control = control;
    }
}
