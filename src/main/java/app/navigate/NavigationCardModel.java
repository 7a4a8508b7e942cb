/*
 * Card model for a connection section that must be a journey. The constructor caches the journey,
 * its product, its summary and an icon; getJourney throws IllegalArgumentException for any other
 * section, so building the model fails for those. buildHeaderText makes a plural header from a
 * stop count and a duration, both switching on whether this section is the one being navigated.
 * getPlatformText formats the departure or arrival platform for display after the time.
 */
package app.navigate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.PluralsRes;
import androidx.lifecycle.LiveData;

import app.common.WalkProduct;
import app.common.TextLength;
import app.push.subscription.Connection;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.ExtendedSection;
import app.push.subscription.Journey;
import app.push.subscription.Leg;
import app.push.subscription.LineProduct;
import app.util.AppUtils;

import de.talnolor.common.R;

import app.hci.util.HciUtils;

public final class NavigationCardModel extends NavigateCardModel {

    /**
     * All four are fixed at construction from getJourney(), so they reflect the section as it was
     * when the model was built.
     */
    public final Journey journey;
    public final LineProduct connectionInfo;
    public final String journeyName;
    public final Drawable productIcon;

    public NavigationCardModel(@NonNull Context context, @NonNull Connection connection,
            int sectionIndex, @NonNull LiveData<NavigationProgress> navigationProgress) {
        super(context, connection, sectionIndex, navigationProgress);

        journey = getJourney();
        connectionInfo = getJourney();
        journeyName = getJourney().getSummary();
        productIcon = lineStyleProvider.getDrawable();
    }

    @Override
    public String buildHeaderText(NavigationProgress progress) {
        // The section counts as active only when a progress is given, navigation has started, and
        // the current section index equals this card's index.
        boolean isActiveSection = progress != null && progress.started && progress.currentSection == sectionIndex;

        // if navigation is active show number of remaining stops
        int remainingStations = isActiveSection
                ? getJourney().getNumberOfStops() - progress.currentStop
                : getJourney().getNumberOfStops() - 1;

        // getNumberOfStops serves as the stop count. With 8 stops: active at stop 3 shows 5 remaining;
        // inactive shows 7 overall.
        @PluralsRes int storedRemainingStops = isActiveSection
                ? R.plurals.haf_navigate_card_ride_x_stops_remaining
                : R.plurals.haf_navigate_card_ride_x_stops_overall;
        Resources res = context.getResources();
        Object[] objects = new Object[2];
        objects[0] = remainingStations;
        // Stays -1 when the model has no section, and that -1 is what gets formatted.
        int remainingDuration = -1;
        TalnolorDateTime now = new TalnolorDateTime();

        // active section: time until arrival based on the current time
        // otherwise: the planned duration of the leg
        Leg leg = this.section;
        if (leg != null) {
            if (isActiveSection) {
                int arrivalMinutes = HciUtils.toMinutes(
                        HciUtils.getStopTimeMinutes(leg.getArrivalStop(), false));
                int nowMinutes = HciUtils.toMinutes(now.getHourMinute());
                // Arrival minus now, clamped so an arrival time already passed shows 0 instead of
                // a negative duration.
                remainingDuration = arrivalMinutes - nowMinutes;
                if (remainingDuration < 0) {
                    remainingDuration = 0;
                }
            } else {
                remainingDuration = leg.getDuration();
                if (remainingDuration == -1) {
                    remainingDuration = 0;
                }
                // getDuration is read as hours times 100 plus minutes, with -1 taken as 0; for
                // example 125 becomes 1 * 60 + 25 = 85 minutes.
                remainingDuration =
                        (remainingDuration / 100) * 60 + (remainingDuration % 100);
            }
        }

        // Durations of 60 minutes or more use the short text form; 85 minutes is short, 45 is
        // normal.
        String remainingDurationText = AppUtils.formatDuration(context, remainingDuration,
                remainingDuration >= 60 ? TextLength.SHORT : TextLength.NORMAL);
        String remainingDurationTextWrapper = context.getString(
                R.string.haf_navigate_card_head_duration_format, remainingDurationText);
        objects[1] = remainingDurationTextWrapper;
        // The plural form is chosen by the stop count, which is also the first format argument;
        // the wrapped duration is the second.
        return res.getQuantityString(storedRemainingStops, remainingStations, objects);
    }

    @Override
    public WalkProduct getLineStyleProvider() {
        return lineStyleProvider;
    }

    public final ExtendedSection getJourney() {
        Leg section = this.section;
        // A null section also fails the instanceof test, so it leads to the same exception.
        ExtendedSection journey = section instanceof ExtendedSection ? (ExtendedSection) section
                : null;
        if (journey == null) {
            throw new IllegalArgumentException(
                    "section " + sectionIndex + " is not a journey");
        }
        return journey;
    }

    public final CharSequence getPlatformText(boolean fromDeparture) {
        final String platformText = fromDeparture ? AppUtils
                .getShortPlatformText(context, departureStop.getPlatformInfo(),
                        de.talnolor.android.R.string.haf_descr_platform)
                : AppUtils
                        .getShortPlatformText(context, arrivalStop.getPlatform(),
                                de.talnolor.android.R.string.haf_descr_platform);
        // Empty or null platform text is returned unchanged, so no lone ", " is shown.
        if (!TextUtils.isEmpty(platformText)) {
            return ", " + platformText;
        }
        return platformText;
    }
}
