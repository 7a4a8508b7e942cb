package de.talnolor.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import app.common.StopTimeFormatter;
import app.common.StopTimeFormatterFactory;
import app.push.subscription.Stopover;

import de.talnolor.common.R;

/**
 * The arrival or departure time at a stop, with its delay (or its cancellation) as the view's
 * attributes (StopTimeView styleable) ask: the formatter made from them writes the text.
 */
public class StopTimeView extends TextView {

    /** Where the delay goes: on the time's line, on a line of its own, or as the settings say. */
    public enum DelayPosition {
        SAME_LINE(0), NEW_LINE(1), AUTO(2);

        public final int id;

        DelayPosition(int id) {
            this.id = id;
        }
    }

    /** A time text made elsewhere, with what a screen reader says for it. */
    public static class Update {
        public final CharSequence text;
        public final CharSequence contentDescription;

        public Update(CharSequence text, CharSequence contentDescription) {
            this.text = text;
            this.contentDescription = contentDescription;
        }
    }

    private final StopTimeFormatter formatter;

    public StopTimeView(Context context) {
        this(context, null);
    }

    public StopTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.StopTimeView);
        try {
            formatter = StopTimeFormatterFactory.create(context, styledAttrs);
        } finally {
            styledAttrs.recycle();
        }
    }

    /**
     * Shows the stop's departure (true) or arrival (false) time: the realtime time with the delay
     * against the planned one, struck through where the stop is cancelled.
     */
    public void setStop(Stopover stop, boolean departure) {
        if (stop == null) {
            setText(null);
            setContentDescription(null);
            return;
        }
        // The stop's getters as the trip data fills them: planned departure getDepartureTime,
        // realtime departure getRealtimeDepartureTime, planned arrival getArrivalDelay, realtime arrival
        // getArrivalTime; the realtime colours getDepartureDelay and getDelay.
        int planned = departure ? stop.getDepartureTime() : stop.getArrivalDelay();
        int realtime = departure ? stop.getRealtimeDepartureTime() : stop.getArrivalTime();
        int color = departure ? stop.getDepartureDelay() : stop.getDelay();
        if (color == 0) {
            color = getCurrentTextColor();
        }
        // The formatter takes the planned time first, as StationBoardInfo passes it.
        setText(formatter.timeWithDelaySpannable(planned, realtime, true, stop.isCancelled(), color));
        setContentDescription(formatter.contentDescription(planned, realtime));
    }

    /** Shows a time text made elsewhere; null empties the view. */
    public void setUpdate(Update update) {
        setText(update != null ? update.text : null);
        setContentDescription(update != null ? update.contentDescription : null);
    }
}
