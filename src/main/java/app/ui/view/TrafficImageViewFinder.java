/*
 * Kotlin zero-argument function that finds the traffic settings image in its
 * TrafficSettingsControl on each invoke. checkNotNullExpressionValue throws a NullPointerException
 * if the id is absent, so the result is never null before the cast to ImageView.
 */
package app.ui.view;

import android.view.View;
import android.widget.ImageView;

import de.talnolor.common.R;
import de.talnolor.ui.view.TrafficSettingsControl;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TrafficImageViewFinder extends Lambda<ImageView> implements Function0<ImageView> {
    public final TrafficSettingsControl control;

    public final ImageView invoke() {
        View view = this.control.findViewById(R.id.image_mobilitymap_traffic_settings);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.image_\u2026litymap_traffic_settings)");
        return (ImageView)view;
    }

    public TrafficImageViewFinder(TrafficSettingsControl control) {
        super(0);
        this.control = control;
    }
}
