/*
 * Builds styled time text for the kids connection overview: a plain stop time, a real-time or
 * cancellation line, and a shared cancel style of color plus strikethrough. It wraps a
 * StopTimeFormatter created from the same Context, and ConnectionAdapter creates one of these for
 * every row it binds.
 */
package app.kids.overview;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

import app.util.AppUtils;
import app.push.subscription.Stopover;
import app.core.format.TextFormatter;
import app.common.StopTimeFormatter;

import de.talnolor.common.R;

public class ConnectionFormatter implements TextFormatter {
    public final Context context;
    public final StopTimeFormatter formatter;

    public ConnectionFormatter(Context context) {
        this.context = context;
        this.formatter = new StopTimeFormatter(context);

    }

    /**
     * When cancelled, returns the cancellation string colored over its full length and does not
     * read the stop at all; otherwise the departure flag picks which stopover getters supply the
     * five arguments to kidsDelaySpannable, and diffSet is passed through unchanged.
     */
    public Spannable formatConnectionText(Stopover stop, boolean departure, boolean cancelled, boolean diffSet) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (cancelled) {
            builder.append(context.getString(R.string.haf_kids_connection_cancelled));
            int color = androidx.core.content.ContextCompat.getColor(context, de.talnolor.android.R.color.haf_connection_cancel);
            builder.setSpan(new ForegroundColorSpan(color), 0, builder.length(), 0);
        } else {
            int schedule = departure ? stop.getDepartureTime() : stop.getArrivalDelay();
            int index = departure ? stop.getRealtimeDepartureTime() : stop.getArrivalTime();
            boolean firstOrLast = departure ? stop.isFirst() : stop.isArrivalDelayApproximate();
            int delay = departure ? stop.getDepartureDelay() : stop.getDelay();
            builder.append(formatter.kidsDelaySpannable(schedule, index, firstOrLast, diffSet, delay));
        }
        return builder;
    }

    public Spannable formatDepartureText(Stopover stop, boolean departure, boolean cancelled) {
        int schedule = departure ? stop.getDepartureTime() : stop.getArrivalDelay();
        // The time is formatted with the third argument set to true, and the cancel style is added
        // only after the text is in place, so its spans cover the full length.
        CharSequence departureText = AppUtils.formatStopTime(context, schedule, true);
        SpannableStringBuilder builder = new SpannableStringBuilder(departureText);
        if (cancelled) {
            applyCancelStyle(builder);
        }
        return builder;
    }

    /**
     * Spans cover 0 up to the builder's current length, so call this only once the builder holds
     * its final text.
     */
    public void applyCancelStyle(SpannableStringBuilder builder) {
        int color = androidx.core.content.ContextCompat.getColor(context, de.talnolor.android.R.color.haf_connection_cancel);
        builder.setSpan(new ForegroundColorSpan(color), 0, builder.length(), 0);
        builder.setSpan(new StrikethroughSpan(), 0, builder.length(), 0);
    }
}
