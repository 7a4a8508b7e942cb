/*
 * Turns stop times, given as an int realtime value and an int planned value with negatives meaning
 * absent, into plain text, accessibility text and styled Spannables. timeText and timeSpannable
 * choose between a countdown and a clock time by comparing the chosen time, placed via
 * referenceTime, with now against the MAX_COUNTDOWN_TIME preference. Clock output comes from
 * timeWithDelaySpannable, which appends a delay, a scheduled time or an icon according to
 * displayMode and colours it through delayColor. The public fields configure every call, so they
 * are set before formatting, as StopTimeFormatterFactory does from view attributes.
 */
package app.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.TextAppearanceSpan;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import app.push.subscription.TalnolorDateTime;
import app.util.AppUtils;

import app.hci.util.HciUtils;

import de.talnolor.app.MainConfig;
import de.talnolor.app.MainConfig.DelayedTimeFormat;
import de.talnolor.common.R;

@SuppressWarnings("WeakerAccess")
public class StopTimeFormatter {

    public final Context context;

    /**
     * Drawable resources for the cancel and delay icons; 0 makes iconSpannable return an empty
     * string, so no icon is shown.
     */
    public int cancelIconRes;
    public int delayIconRes;
    /**
     * showDelay and showCancelation gate the delay part and the struck-through cancel styling;
     * delayInline false moves the delay or icon onto a new line.
     */
    public boolean showDelay = true;
    public boolean showCancelation;
    public boolean delayInline = true;
    /**
     * Text appearance style resources; delayTextStyle is applied only when positive, while
     * timeTextStyle is always passed to a TextAppearanceSpan.
     */
    public int delayTextStyle;
    public int timeTextStyle;
    /**
     * Upper bound in pixels for icon width and height; -1 keeps the drawable's intrinsic size.
     */
    public int iconMaxSize = -1;

    /**
     * Name part passed to delayColor by timeWithDelaySpannable, selecting the haf_time_<kind>_*
     * threshold integer resources.
     */
    public String timeKind = "connection";
    /**
     * Read from MainConfig once at construction; later config changes take effect only if this
     * field is reassigned.
     */
    public MainConfig.DelayedTimeFormat displayMode = MainConfig.instance2.getDelayedTimeFormat();

    /**
     * Create a formatter for a view
     */
    public StopTimeFormatter(Context context) {
        this.context = context;
    }

    /**
     * True when the distance exceeds the MAX_COUNTDOWN_TIME preference, 90 minutes if unset; for
     * example -95 gives 95 > 90, so the clock time is shown instead of a countdown.
     */
    public final boolean isCountdownTooLong(int minDiff) {
        return Math.abs(minDiff) > MainConfig.instance2.preferences.getInt("MAX_COUNTDOWN_TIME", 90);
    }

    public final String countdownText(int minDiff, boolean isRealTime, boolean desc) {
        // The CA resource variants are used only when the COUNTDOWN_MODE preference is exactly
        // "CA" and the time is not realtime; desc picks description resources over display
        // formats.
        boolean isCAMinutes = "CA".equals(MainConfig.instance2.preferences.getString("COUNTDOWN_MODE", "")) && !isRealTime;
        // Negative distances use the vor plurals with the absolute value, so -5 is formatted as 5
        // minutes; zero uses the now string.
        if (minDiff < 0) {
            return context.getResources().getQuantityString(isCAMinutes ? (desc ? R.plurals.haf_descr_stationlist_countdown_vor_ca : R.plurals.haf_format_stationlist_countdown_vor_ca_plural) : (desc ? R.plurals.haf_descr_stationlist_countdown_vor : R.plurals.haf_format_stationlist_countdown_vor_plural), Math.abs(minDiff), Math.abs(minDiff));
        } else if (minDiff == 0) {
            return context.getString(isCAMinutes ? R.string.haf_format_stationlist_countdown_now_ca : R.string.haf_format_stationlist_countdown_now);
        } else {
            return context.getResources().getQuantityString(isCAMinutes ? (desc ? R.plurals.haf_descr_stationlist_countdown_in_ca : R.plurals.haf_format_stationlist_countdown_in_ca) : (desc ? R.plurals.haf_descr_stationlist_countdown_in : R.plurals.haf_format_stationlist_countdown_in), Math.abs(minDiff), Math.abs(minDiff));
        }
    }

    /**
     * Calculate a time string which is either a countdown or a time text, depending
     * on the distance between now and the connection time.
     *
     * @return The time string or an empty string if both times are invalid
     */
    public String timeText(int rtTime, int plannedTime) {
        // Nothing to describe when both times are absent.
        if (rtTime < 0 && plannedTime < 0) {
            return "";
        }

        // The planned time wins when present, so the distance is measured from the schedule rather
        // than the realtime value.
        TalnolorDateTime conTime = TalnolorDateTime.ofHourMinute(referenceTime,
                plannedTime >= 0 ? plannedTime : rtTime);
        TalnolorDateTime now = new TalnolorDateTime();

        // minDiff is in minutes; negative means the time lies in the past.
        int minDiff = conTime.getMinutes() - now.getMinutes();
        if (isCountdownTooLong(minDiff)) {
            return contentDescription(rtTime, plannedTime);
        } else {
            String text = countdownText(minDiff, plannedTime >= 0, true);
            // When plannedTime is present, the realtime status description is appended after a
            // space.
            return plannedTime >= 0 ? new StringBuilder(text).append(" ").append(context.getString(R.string.haf_descr_stationtable_rt_icon_status)).toString() : text;
        }
    }

    /**
     * Calculate the delay string of a connection
     *
     * @param rtTime    Realtime connection time (or -1)
     * @param plannedTime Planned connection time (or -1)
     * @return The delay label or an empty string if one of the times is invalid
     */
    public String delayString(int rtTime, int plannedTime, boolean hintCirca) {
        // Both times are required; the delay is HciUtils.minutesBetween of the two arguments in
        // the order given.
        if (rtTime < 0 || plannedTime < 0) {
            return "";
        } else {
            int delay = HciUtils.minutesBetween(rtTime, plannedTime);
            return formatDelay(delay, hintCirca);
        }
    }

    public String formatDelay(int delay, boolean circa) {
        // A zero delay never gets the circa prefix.
        if (delay == 0) {
            circa = false;
        }

        Resources res = context.getResources();
        String circaLabel = circa ? res.getString(R.string.haf_delay_circa) : "";
        // Zero and positive delays use the positive format; negative ones pass the magnitude to
        // the negative format, so -3 is formatted with 3.
        if (delay >= 0) {
            return circaLabel + res.getString(R.string.haf_delay_format_positive, delay);
        } else { // delay < 0
            return circaLabel + res.getString(R.string.haf_delay_format_negative, -delay);
        }
    }

    /**
     * Returns color unchanged unless it is 0, in which case a colour resource is chosen from the
     * delay; Integer.MIN_VALUE marks an unknown delay.
     */
    public int delayColor(int color, int delay, String kind) {
        if (color == 0) {
            Resources res = context.getResources();

            if (delay == Integer.MIN_VALUE) {
                // getIdentifier returns 0 when the haf_time_<kind>_unknown integer does not exist,
                // so the unknown colour is used only for kinds that define it.
                if (res.getIdentifier("haf_time_" + kind + "_unknown", "integer", context.getPackageName()) != 0) {
                    color = ContextCompat.getColor(context, R.color.haf_connection_rt_unknown);
                } else {
                    color = ContextCompat.getColor(context, R.color.haf_connection_ontime);
                }
            } else {
                int idBefore = res.getIdentifier("haf_time_" + kind + "_before", "integer", context.getPackageName());
                int idIntime = res.getIdentifier("haf_time_" + kind + "_intime", "integer", context.getPackageName());
                int idToolate = res.getIdentifier("haf_time_" + kind + "_toolate", "integer", context.getPackageName());
                // Missing threshold resources default to before -1, intime 0 and toolate 1.
                int before = idBefore > 0 ? res.getInteger(idBefore) : -1;
                int intime = idIntime > 0 ? res.getInteger(idIntime) : 0;
                int toolate = idToolate > 0 ? res.getInteger(idToolate) : +1;

                // Checked from the late end: with the defaults, 3 and 1 are too late because they
                // reach toolate, 0 is on time and -1 falls into before; the later colour needs
                // toolate greater than intime + 1.
                if (delay >= toolate) {
                    color = ContextCompat.getColor(context, R.color.haf_connection_toolate);
                } else if (delay > intime) {
                    color = ContextCompat.getColor(context, R.color.haf_connection_later);
                } else if (delay <= before) {
                    color = ContextCompat.getColor(context, R.color.haf_connection_before);
                } else {
                    color = ContextCompat.getColor(context, R.color.haf_connection_ontime);
                }
            }
        }
        return color;
    }

    /**
     * Base passed to TalnolorDateTime.ofHourMinute together with each time when computing the
     * distance to now.
     */
    public int referenceTime;

    public Spannable timeSpannable(int rtTime, int plannedTime, boolean showMinutes, boolean showRealTimeDelay, int color) {
        // Empty builder when both times are absent, matching timeText.
        if (rtTime < 0 && plannedTime < 0) {
            return new SpannableStringBuilder();
        }

        TalnolorDateTime conTime = TalnolorDateTime.ofHourMinute(referenceTime,
                plannedTime >= 0 ? plannedTime : rtTime);
        TalnolorDateTime now = new TalnolorDateTime();

        int minDiff = conTime.getMinutes() - now.getMinutes();
        // Long distances show the clock time with delay styling, shorter ones a countdown.
        if (isCountdownTooLong(minDiff)) {
            return timeWithDelaySpannable(rtTime, plannedTime, showMinutes, showRealTimeDelay, color);
        } else {
            // Presence of plannedTime is passed as showDelay, so the delay icon follows the
            // countdown only when a planned time exists.
            return countdownSpannable(minDiff, plannedTime >= 0, showRealTimeDelay);
        }
    }

    public Spannable countdownSpannable(int minDiff, boolean showDelay, boolean showRealTimeDelay) {
        final SpannableStringBuilder builder = new SpannableStringBuilder();
        // showRealTimeDelay serves as countdownText's isRealTime flag, so the CA wording applies
        // only when it is false.
        builder.append(countdownText(minDiff, showRealTimeDelay, false));
        // The whole countdown is struck through in the cancel colour when both flags are set.
        if (showRealTimeDelay && showCancelation) {
            final int cancelColor = ContextCompat.getColor(context, R.color.haf_connection_cancel);
            builder.setSpan(new ForegroundColorSpan(cancelColor), 0, builder.length(), 0);
            builder.setSpan(new StrikethroughSpan(), 0, builder.length(), 0);
        }

        // The parameter shadows the field of the same name here.
        if(showDelay) {
            builder.append(iconSpannable(delayIconRes));
        }

        return builder;
    }

    public Spannable kidsDelaySpannable(int rtTime, int plannedTime, boolean hintCirca,
                                        boolean longText, int color) {
        final SpannableStringBuilder builder = new SpannableStringBuilder();

        // Without both times nothing is appended and no colour span is set.
        if (rtTime >= 0 && plannedTime >= 0) {
            // The sign of HciUtils.minutesBetween(plannedTime, rtTime) picks the in-time, positive
            // or negative wording; only nonzero delays get the circa prefix.
            int delay = HciUtils.minutesBetween(plannedTime, rtTime);
            String circaLabel = hintCirca ? context.getString(R.string.haf_delay_circa) : "";
            Resources res = context.getResources();
            if (delay == 0) {
                builder.append(longText ? context.getString(R.string.haf_kids_delay_format_intime_long)
                        : context.getString(R.string.haf_kids_delay_format_intime_short));
            } else if (delay > 0) {
                builder.append(circaLabel);
                builder.append(longText ? res.getQuantityString(R.plurals.haf_kids_delay_format_positive_long, delay, delay)
                        : context.getString(R.string.haf_kids_delay_format_positive_short, delay));
            } else {
                builder.append(circaLabel);
                builder.append(longText ? res.getQuantityString(R.plurals.haf_kids_delay_format_negative_long, -delay, -delay)
                        : context.getString(R.string.haf_kids_delay_format_negative_short, -delay));
            }
            // A caller colour of 0 is replaced by the colour for this delay under the connection
            // thresholds.
            color = delayColor(color, delay, "connection");
            builder.setSpan(new ForegroundColorSpan(color), 0, builder.length(), 0);
        }

        return builder;
    }

    public Spannable timeWithDelaySpannable(int rtTime, int plannedTime, boolean showMinutes,
                                            boolean showRealTimeDelay, int color) {
        // result: HH:MM\n+x' -- and colored
        final DelayedTimeFormat format = rtTime < 0 && plannedTime >= 0 ?
                DelayedTimeFormat.REAL_ICON : displayMode;
        final DelayedTimeFormat scheduledRealFormat = DelayedTimeFormat.SCHEDULED_REAL;
        final DelayedTimeFormat realIconFormat = DelayedTimeFormat.REAL_ICON;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // format is REAL_ICON whenever only the planned time exists, otherwise displayMode;
        // REAL_ICON shows the planned time when present, and every other format shows rtTime.
        int time = (format == realIconFormat && plannedTime >= 0) ? plannedTime : rtTime;

        builder.append(AppUtils.formatStopTime(context, time, true));
        // The time style covers only the clock text appended so far, not the delay or icon
        // appended after it.
        builder.setSpan(new TextAppearanceSpan(context, timeTextStyle), 0, builder.length(), Spanned.SPAN_PRIORITY);

        // Cancellation takes precedence over the delay: the time is struck through and followed by
        // the cancel icon instead of any delay text.
        if (showRealTimeDelay && showCancelation) {
            int cancelColor = ContextCompat.getColor(context, R.color.haf_connection_cancel);
            builder.setSpan(new ForegroundColorSpan(cancelColor), 0, builder.length(), 0);
            builder.setSpan(new StrikethroughSpan(), 0, builder.length(), 0);
            if (!delayInline) {
                builder.append("\n");
            }
            builder.append(iconSpannable(cancelIconRes));
        } else if (showDelay) {
            // SCHEDULED_REAL shows the planned clock time as the second value; other formats use
            // delayString with plannedTime first and rtTime second, which is empty when either is
            // absent, so no newline or icon is added then.
            String delay = format == scheduledRealFormat ? AppUtils.formatStopTime(context, plannedTime, false) : delayString(plannedTime, rtTime, showMinutes);
            if (delay.length() > 0) {
                if (!delayInline) {
                    builder.append("\n");
                }
                // REAL_ICON replaces the delay text with the delay icon and leaves it uncoloured.
                if (format == realIconFormat) {
                    builder.append(iconSpannable(delayIconRes));
                } else {
                    if (delayInline && format == scheduledRealFormat) {
                        builder.append(" ");
                    }

                    builder.append(delay);
                    // Colour and optional style spans cover only the appended delay text, located
                    // by its length from the end.
                    color = delayColor(color, HciUtils.minutesBetween(plannedTime, rtTime), timeKind);
                    if (delayTextStyle > 0) {
                        builder.setSpan(new TextAppearanceSpan(context, delayTextStyle), builder.length() - delay.length(), builder.length(), 0);
                    }
                    builder.setSpan(new ForegroundColorSpan(color), builder.length() - delay.length(), builder.length(), 0);
                }
            }
        }

        return builder;
    }

    public final Spannable iconSpannable(@DrawableRes int icon) {
        // A resource id of 0 or a drawable that cannot be loaded yields an empty string.
        if (icon == 0) {
            return new SpannableString("");
        }
        Drawable drawable = ContextCompat.getDrawable(context, icon);
        if (drawable == null) {
            return new SpannableString("");
        } else {
            // Two no-break spaces: the image span covers only the second, so the first remains as
            // a gap before the icon.
            SpannableString spannable = new SpannableString("\u00A0\u00A0");
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // Only drawables larger than iconMaxSize in either dimension are squeezed into an
            // iconMaxSize square; a 48x24 icon with a limit of 32 becomes 32x32.
            if (iconMaxSize > -1 && (drawable.getIntrinsicWidth() > iconMaxSize || drawable.getIntrinsicHeight() > iconMaxSize)) {
                drawable.setBounds(0, 0, iconMaxSize, iconMaxSize);
            }
            ImageSpan span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
            spannable.setSpan(span, 1, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return spannable;
        }
    }

    public String contentDescription(int rtTime, int plannedTime) {
        // textPlanned holds the rtTime clock text when rtTime is present, else plannedTime;
        // textReal holds plannedTime, and only when rtTime exists.
        String textPlanned = AppUtils.formatStopTime(context, rtTime >= 0 ? rtTime : plannedTime, false);
        String textReal = rtTime < 0 ? "" : AppUtils.formatStopTime(context, plannedTime, false);
        // delay stays 0 unless both times are present.
        int delay = rtTime >= 0 && plannedTime >= 0 ? HciUtils.minutesBetween(plannedTime, rtTime) : 0;

        // Without rtTime only the single time is described.
        if (textReal.isEmpty()) {
            return textPlanned;
        }

        if (displayMode == DelayedTimeFormat.REAL_ICON) {
            return context.getString(R.string.haf_descr_estimated_time, textReal);
        } else if (delay == 0 || displayMode == DelayedTimeFormat.SCHEDULED_DELAY) {
            String delayDesc;

            // Durations are passed as magnitudes, with the sign conveyed by the positive or
            // negative wording.
            if (delay > 0) {
                delayDesc = context.getString(R.string.haf_descr_delay_positive, AppUtils.formatDuration(
                        context, delay, TextLength.LONG));
            } else if (delay < 0) {
                delayDesc = context.getString(R.string.haf_descr_delay_negative, AppUtils.formatDuration(
                        context, -delay, TextLength.LONG));
            } else { // delay == 0
                delayDesc = context.getString(R.string.haf_descr_in_time) + " ";
            }

            return context.getString(R.string.haf_descr_time_with_delay, textPlanned, delayDesc);
        } else if (displayMode == DelayedTimeFormat.SCHEDULED_REAL) {
            return context.getString(R.string.haf_descr_scheduled_estimated_time, textPlanned, textReal);
        } else {
            // Any other display mode yields an empty description.
            return "";
        }
    }
}
