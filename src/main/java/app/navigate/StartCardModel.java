/*
 * Model of the start card. It is built on section 0 but reports -1 as both card and section
 * position. Its header text tells when the connection departs relative to today.
 */
package app.navigate;

import android.content.Context;

import androidx.lifecycle.LiveData;

import app.push.subscription.Connection;
import app.push.subscription.Leg;
import app.push.subscription.Stopover;
import app.push.subscription.TalnolorDateTime;
import app.common.TextLength;

import de.talnolor.common.R;
import de.talnolor.data.Location;
import app.hci.util.HciUtils;
import app.util.AppUtils;

public final class StartCardModel extends NavigateCardModel {
    public final String departureName;
    public final int headerPosition;
    public final int headerSection;

    public StartCardModel(Context context, Connection connection, LiveData<NavigationProgress> navigationProgress) {
        super(context, connection, 0, navigationProgress);

        // With card position -1, the inherited header color turns null as soon as progress has
        // started with a current section of 0 or more.
        headerSection = -1;
        headerPosition = -1;

        Stopover departureStop = connection.getDepartureStop();
        Location departureLocation = departureStop.getLocation();
        departureName = departureLocation.getName();
    }

    @Override
    public String buildHeaderText(NavigationProgress navigationProgress) {
        String timeText;

        TalnolorDateTime now = new TalnolorDateTime();
        int startDayOffset = HciUtils.getDayOffset(connection, 0, now);

        if (startDayOffset == 0) {
            timeText = context.getString(R.string.haf_navigate_card_start_head_time, AppUtils.formatTime(context, AppUtils.getStopDateTime(connection, connection.getSection(0), true)));
        } else if (startDayOffset == 1) {
            timeText = context.getString(R.string.haf_navigate_card_start_head_tomorrow, formatCountdown(context, connection, now));
        } else if (2 > startDayOffset || 7 < startDayOffset) {
            timeText = context.getString(R.string.haf_navigate_card_start_head_on_other_day, formatCountdown(context, connection, now));
        } else {
            timeText = context.getString(R.string.haf_navigate_card_start_head_same_week, formatCountdown(context, connection, now));
        }

        return context.getString(R.string.haf_navigate_card_start_head_wrapper, timeText);
    }

    // Minutes until departure today, "tomorrow", days within a week, otherwise the departure date
    private String formatCountdown(Context context, Connection connection, TalnolorDateTime now) {
        Leg firstSection = connection.getSection(0);
        TalnolorDateTime departureTime = AppUtils.getStopDateTime(connection, firstSection, true);
        int dayOffset = HciUtils.getDayOffset(connection, 0, now);
        if (dayOffset == 0) {
            int minutes;
            if (firstSection == null) {
                minutes = -1;
            } else {
                int departure = HciUtils.getStopTimeMinutes(firstSection.getDepartureStop(), true);
                int current = now.getTimeOfDay();
                // Both times are converted with toMinutes before subtracting, giving the minutes
                // from now until departure.
                minutes = HciUtils.toMinutes(departure) - HciUtils.toMinutes(current);
            }
            // Under an hour the duration uses normal length, and from 60 minutes up the short
            // form; for example, 45 minutes is NORMAL and 90 is SHORT, while a missing first
            // section gives -1 minutes.
            return AppUtils.formatDuration(context, minutes, minutes < 60 ? TextLength.NORMAL : TextLength.SHORT);
        }
        if (dayOffset == 1) {
            return context.getString(R.string.haf_navigation_countdown_tomorrow);
        }
        if (dayOffset <= 7) {
            return context.getString(R.string.haf_navigation_countdown_in_days, dayOffset);
        }
        // Only offsets above 7 reach this point, and they show the departure date.
        return AppUtils.formatDate(context, departureTime);
    }

    /**
     * Returning -1 keeps the start card before every section in the header color comparison.
     */
    @Override
    public int getCardPosition() {
        return headerPosition;
    }

    @Override
    public int getSectionPosition() {
        return headerSection;
    }
}
