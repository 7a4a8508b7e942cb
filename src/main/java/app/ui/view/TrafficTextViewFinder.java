/*
 * Kotlin zero-argument function that finds the traffic settings text in its TrafficSettingsControl
 * on each invoke. checkNotNullExpressionValue throws a NullPointerException if the id is absent,
 * so the result is never null before the cast to TextView.
 */
package app.ui.view;

import android.view.View;
import android.widget.TextView;

import de.talnolor.common.R;
import de.talnolor.ui.view.TrafficSettingsControl;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TrafficTextViewFinder extends Lambda<TextView> implements Function0<TextView> {
    public final TrafficSettingsControl control;

    public final TextView invoke() {
        View view = this.control.findViewById(R.id.text_mobilitymap_traffic_settings);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.text_m\u2026litymap_traffic_settings)");
        return (TextView)view;
    }

    public TrafficTextViewFinder(TrafficSettingsControl control) {
        super(0);
        this.control = control;
    }
}
