/*
 * Builds a StopTimeFormatter from a styled attribute array, setting fixed cancel and delay icons
 * and reading delay visibility, cancel display, text styles, icon size and delay position. The
 * delay position decides delayInline together with the global MainConfig clock setting and delayed
 * time format.
 */
package app.common;

import android.content.Context;
import android.content.res.TypedArray;

import de.talnolor.app.MainConfig;
import de.talnolor.common.R;
import de.talnolor.ui.view.StopTimeView;

public class StopTimeFormatterFactory {

    /**
     * Creates a StopTimeFormatter instance, creating it from XML attributes (ideally of a {@link StopTimeView}).
     */
    public static synchronized StopTimeFormatter create(Context context, TypedArray styledAttrs) {
        StopTimeFormatter formatter = new StopTimeFormatter(context);
        // The icons are fixed resources; only the remaining settings come from attributes.
        formatter.cancelIconRes = R.drawable.haf_ic_rt_cancel;
        formatter.delayIconRes = R.drawable.haf_rt_stboard;

        formatter.showDelay = styledAttrs.getBoolean(R.styleable.StopTimeView_showDelay, true);
        formatter.showCancelation = styledAttrs.getBoolean(R.styleable.StopTimeView_showCancelation, true);
        formatter.delayTextStyle = styledAttrs.getResourceId(R.styleable.StopTimeView_delayTextStyle, 0);
        formatter.timeTextStyle = styledAttrs.getResourceId(R.styleable.StopTimeView_timeTextStyle, 0);
        // -1 when the attribute is absent keeps icons at their intrinsic size.
        formatter.iconMaxSize = styledAttrs.getDimensionPixelSize(R.styleable.StopTimeView_iconMaxSize, -1);

        int delayPosition = styledAttrs.getInteger(R.styleable.StopTimeView_delayPosition, StopTimeView.DelayPosition.SAME_LINE.id);

        StopTimeView.DelayPosition positionValue = null;
        for (StopTimeView.DelayPosition check : StopTimeView.DelayPosition.values()) {
            if (check.id == delayPosition) {
                positionValue = check;
                break;
            }
        }
        // An id that matches no DelayPosition fails with IllegalArgumentException rather than
        // falling back to a default.
        if (positionValue == null) {
            throw new IllegalArgumentException("Invalid DelayPosition! ID was " + delayPosition);
        }
        MainConfig.DelayedTimeFormat format = MainConfig.instance2
                .getDelayedTimeFormat();
        // Inline for SAME_LINE, or for AUTO when 24-hour time is active and the format is not
        // SCHEDULED_REAL; every other case, including AUTO with a 12-hour clock, puts the delay on
        // a new line.
        formatter.delayInline = (positionValue == StopTimeView.DelayPosition.SAME_LINE) ||
                (positionValue == StopTimeView.DelayPosition.AUTO && MainConfig.instance2
                        .isTwentyFourHourTime() && format !=
                        MainConfig
                                .DelayedTimeFormat.SCHEDULED_REAL);

        return formatter;
    }
}
