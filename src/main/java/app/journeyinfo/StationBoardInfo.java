/*
 * Holds the journeys of one station board and turns them into time text, icons and an
 * accessibility description. Callers set journeys, departures and selectedIndex; most getters read
 * the selected journey, falling back to the first one when the index is out of range. buildText
 * lays the journeys out in a row with message and attribute icons, optionally cut to a pixel
 * width, and getDescription reuses it without a limit. buildText raises showMessagingHint and
 * getDescription consumes it. The shared StopTimeFormatter is reconfigured by setRealIconMode and
 * before each journey is formatted.
 */
package app.journeyinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;

import androidx.core.content.ContextCompat;

import app.util.AppUtils;
import app.push.subscription.AttributedPart;
import app.push.subscription.RouteMessage;
import app.push.subscription.Stopover;
import app.push.subscription.TalnolorDateTime;
import app.connection.details.PartListBuilder;
import app.common.ProductIcon;
import app.common.StopTimeFormatter;
import app.common.BitmapUtils;
import app.config.messages.MessageMapping;

import de.talnolor.app.MainConfig;
import de.talnolor.common.R;

import app.hci.util.HciUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper for connection data
 */
public class StationBoardInfo {

    /**
     * Shared formatter whose referenceTime changes per journey and whose displayMode, timeKind and
     * delayIconRes change in setRealIconMode, so its output depends on the last call that set
     * them.
     */
    public final StopTimeFormatter textBuilder;
    public List<AttributedPart> journeys = new ArrayList<>();
    /**
     * departures picks the departure or arrival side of each stop in every getter; realIconMode
     * should change through setRealIconMode so the formatter stays in step with it.
     */
    public boolean departures = true, realIconMode;
    public boolean compactLayout;
    /**
     * Set by buildText when a journey gets message icons and cleared by getDescription after it
     * appends the hint.
     */
    public boolean showMessagingHint = false;
    /**
     * prodIconMaxHeight caps the product bitmap height; prodIconSize is the side of the square
     * bounds given to message and attribute icons, taken from the real-time board icon's intrinsic
     * height.
     */
    public int prodIconMaxHeight, prodIconSize;
    public final Context context;
    public CharSequence messageText;
    /**
     * Index of the highlighted journey; a value outside journeys makes the getters use the first
     * journey but leaves every entry unbolded.
     */
    public int selectedIndex;
    /**
     * Search time that each journey is checked against to decide whether the day-of-search note is
     * appended.
     */
    public TalnolorDateTime request;

    public StationBoardInfo(Context context) {

        this.context = context;
        this.prodIconMaxHeight = context.getResources().getDimensionPixelSize(R.dimen.haf_stationtable_prodicon_maxheight);
        this.prodIconSize = ContextCompat.getDrawable(context, R.drawable.haf_rt_stboard).getIntrinsicHeight();
        this.textBuilder = new StopTimeFormatter(context);
        // Cancellation display is enabled on the formatter from construction on.
        this.textBuilder.showCancelation = true;

    }

    /**
     * Get the accessibility description of this widget
     */
    public CharSequence getDescription() {

        String minutesShort = context.getString(R.string.haf_format_stationlist_minuten);
        String minutesSpoken = new StringBuilder()
                .append(" ")
                .append(context.getString(R.string.haf_descr_stationlist_minuten))
                .append(" ")
                .toString();

        // With no journeys there is nothing to describe, so null is returned.
        AttributedPart jny = getSelectedJourney();
        if(jny == null)
            return null;

        Stopover stop = jny.getStop();
        String product = HciUtils.getProductDescription(context, jny.getStop().getLocation(), jny);
        String time = HciUtils.getTimeDescription(context, jny, departures);
        // The platform phrase is added only when getPlatformText yields non-empty text;
        // TextUtils.isEmpty also treats null as empty.
        String waytext = TextUtils.isEmpty(getPlatformText()) ? "" : AppUtils.getPlatformDescription(context, stop, departures) + " ";
        String beginEnd = departures ?  context.getString(R.string.haf_descr_stationlist_departures) : context.getString(R.string.haf_descr_stationlist_arrivals);
        // All journeys are built with no width limit. replaceAll treats minutesShort as a regular
        // expression.
        String info = buildText(null, 0).toString().replaceAll(minutesShort, minutesSpoken);
        String waychange = (stop.isLast() || stop.hasPlatformChange()) ? context.getString(R.string.haf_descr_conn_connection_platform_changed) : "";
        String directionsAndWay = waytext + " " + waychange + " ";

        // The format resource receives six arguments in this order: product, time, platform part,
        // station name, departure or arrival label, and the spoken journey list.
        SpannableStringBuilder text = new SpannableStringBuilder(context.getResources().getString(R.string.haf_descr_stationtable_product_entry,
                product, time, directionsAndWay, getStationName(), beginEnd, info));

        if(stop.isDepartureCancelled() || stop.isCancelled()) {
            text.append(context.getString(R.string.haf_descr_conn_connection_canceled));
        }

        // Caller-supplied message text is appended as is when set.
        if(messageText != null) {
            text.append(messageText);
        }

        // Because buildText just ran above, the flag shows whether the current journeys carry
        // message icons; clearing it keeps the hint from repeating unless a new build raises it
        // again.
        if(showMessagingHint) {
            text.append(context.getString(R.string.haf_descr_messaging_compact));
            showMessagingHint = false;
        }

        return text;

    }

    /**
     * Create a Spannable string with the given journey information.
     * @param jny The journey for which to build text
     * @param pos The position of this text in the list of journeys
     * @return The formatted text
     */
    public CharSequence buildJourneyText(AttributedPart jny, int pos) {

        Stopover stop = jny.getStop();
        // Each value comes from the departure or arrival side of the stop depending on departures
        // and is passed to the formatter in this order.
        int delay = departures ? stop.getDepartureTime() : stop.getArrivalDelay();
        int delta = departures ? stop.getRealtimeDepartureTime() : stop.getArrivalTime();
        boolean requested = departures ? stop.isFirst() : stop.isArrivalDelayApproximate();
        boolean cancelled = departures ? stop.isDepartureCancelled() : stop.isCancelled();
        int raw = departures ? stop.getDepartureDelay() : stop.getDelay();

        // referenceTime must be set before formatting, because the one formatter is shared by all
        // journeys.
        textBuilder.referenceTime = jny.getRoute().getDay();

        // Real icon mode uses the time-only spannable; otherwise the time is formatted together
        // with its delay.
        Spannable s = realIconMode ? textBuilder.timeSpannable(delay, delta, requested, cancelled, raw) :
                textBuilder.timeWithDelaySpannable(delay, delta, requested, cancelled, raw);

        SpannableStringBuilder journeyText = new SpannableStringBuilder(s);

        // Bold is applied only when selectedIndex is a valid index equal to pos; for example,
        // selectedIndex 5 with 3 journeys bolds nothing.
        if(selectedIndex >= 0 && selectedIndex < journeys.size() && pos == selectedIndex) {
            journeyText.setSpan(new StyleSpan(Typeface.BOLD), 0, journeyText.length(), 0);
        }

        // The day-of-search marker is appended when AppUtils.isWithinTime rejects the journey
        // against request; otherwise an empty string is appended.
        String daybefore = AppUtils.isWithinTime(jny, request, departures) ? "" : context.getString(R.string.haf_note_symbol_day_of_search);
        journeyText.append(daybefore);

        return journeyText;

    }


    /**
     * Get the direction text of the selected journey.
     */
    public CharSequence getDetailText() {

        AttributedPart jny = getSelectedJourney();
        if(jny == null)
            return null;

        return AppUtils.getDirectionText(context, jny, departures);

    }

    /**
     * Get icons to represent messages about this board as an information panel
     * @param jny The journey being displayed
     * @return A list of drawables representing messages about the station board
     */
    public List<Drawable> getProductIcons(AttributedPart jny) {

        Context ctx = this.context;
        // The message parts come from the mapping container named by getTypeKey, so a subclass
        // that overrides the key gets a different set of icons.
        List<RouteMessage> mList = new PartListBuilder(ctx, MessageMapping.getInstance(ctx).getContainer(getTypeKey())).getParts(jny.getStop());
        List<Drawable> drawables = new ArrayList<>(mList.size());

        for(RouteMessage message : mList) {
            drawables.add(BitmapUtils.getDrawableById(ctx, BitmapUtils.getMessageIconId(ctx, message)));
        }

        // Bounds must be set before the drawables are wrapped in ImageSpans in buildText; each
        // icon becomes a prodIconSize square.
        for (Drawable drawable : drawables) {
            drawable.setBounds(0, 0, prodIconSize, prodIconSize);
        }

        return drawables;

    }

    /**
     * Short platform text of the selected stop, departure or arrival side; null when there is no
     * journey or no stop.
     */
    public String getPlatformText() {

        AttributedPart jny = getSelectedJourney();
        if(jny == null)
            return null;

        Stopover stop = jny.getStop();
        if(stop == null)
            return null;

        return AppUtils.getShortPlatformText(context, departures ? stop.getPlatformInfo() : stop.getPlatform(), R.string.haf_descr_platform);

    }

    /**
     * Returns the highlight color when the selected stop counts as changed (hasPlatformChange for
     * departures, isLast for arrivals); with no journey it returns the normal text color.
     */
    public int getPlatformColor() {

        AttributedPart jny = getSelectedJourney();
        boolean changed = false;

        if(jny != null) {
            Stopover stop = jny.getStop();
            changed = departures ? stop.hasPlatformChange() : stop.isLast();
        }

        return ContextCompat.getColor(context, changed ? R.color.haf_platform_changed : R.color.haf_text_normal);

    }

    /**
     * Product icon of the selected journey scaled to prodIconMaxHeight; null without a journey.
     */
    public Bitmap getProductBitmap() {

        AttributedPart jny = getSelectedJourney();
        if(jny == null)
            return null;

        return new ProductIcon(context, jny).getBitmap(prodIconMaxHeight);

    }

    /**
     * Returns 0 without a journey or with a negative time; otherwise the real-time board icon when
     * realIconMode is on or the global delayed-time format is REAL_ICON, else 0.
     */
    public int getIconResource() {

        AttributedPart jny = getSelectedJourney();
        if(jny == null)
            return 0;

        Stopover stop = jny.getStop();
        int delta = departures ? stop.getRealtimeDepartureTime() : stop.getArrivalTime();

        if(delta < 0)
            return 0;

        if(realIconMode) {
            return R.drawable.haf_rt_stboard;
        }

        return MainConfig.instance2.getDelayedTimeFormat() == MainConfig.DelayedTimeFormat.REAL_ICON ? R.drawable.haf_rt_stboard : 0;

    }

    /**
     * The direction of the selected journey (its summary), or null without one.
     */
    public CharSequence getDirectionText() {
        AttributedPart jny = getSelectedJourney();
        return jny != null ? jny.getSummary() : null;
    }

    /**
     * Example: with 3 journeys, selectedIndex -1 or 3 gives journeys.get(0) and selectedIndex 2
     * gives the last one; an empty list gives null.
     */
    public AttributedPart getSelectedJourney() {
        return journeys.isEmpty() ? null : selectedIndex < 0 || selectedIndex >= journeys.size() ? journeys.get(0) : journeys.get(selectedIndex);
    }

    /**
     * Localized departure or arrival station phrase built from the selected stop's location name.
     */
    public String getStationName() {

        AttributedPart jny = getSelectedJourney();
        if(jny == null)
            return null;

        String mylocation = jny.getStop().getLocation().getName();
        int resId = departures ? R.string.haf_descr_departure_station : R.string.haf_descr_arrival_station;
        return context.getResources().getString(resId, mylocation);

    }

    /**
     * Appends one item per journey. With a paint, items are measured and the loop stops at the
     * first item whose running width exceeds maxwidth, so later items are dropped even if they
     * would fit. With a null paint, every item is kept and maxwidth is ignored.
     */
    public Spanned buildText(TextPaint paint, int maxwidth) {

        SpannableStringBuilder sb = new SpannableStringBuilder();
        int cwidth = 0;

        for(int i = 0; i < journeys.size(); i++) {

            SpannableStringBuilder item = new SpannableStringBuilder();

            // Five spaces separate items; the first item has no leading gap.
            if(i != 0) {
                item.append("     ");
            }

            AttributedPart jny = journeys.get(i);
            item.append(buildJourneyText(jny, i)).append(" ");

            SpannableStringBuilder msgIcons = new SpannableStringBuilder();
            List<Drawable> drawables = getProductIcons(jny);

            if(drawables.isEmpty()) {
                msgIcons = null;
            } else {

                for (Drawable d : drawables) {

                    ImageSpan newImg = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                    // Each icon takes two characters: the span covers the first space and the
                    // second stays as a gap before the next icon.
                    msgIcons.append("  ");
                    msgIcons.setSpan(newImg, msgIcons.length() - 2, msgIcons.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                }

            }

            if(msgIcons != null) {
                item.append(msgIcons);
                // Any journey with message icons leaves the flag true for the next getDescription.
                showMessagingHint = true;
            }

            SpannableStringBuilder accessibilityIcons = null;

            // Attribute icons follow the message icons with the same square bounds and
            // two-character layout; their builder is created only when at least one icon exists.
            for (Drawable icon : AppUtils.getAttributeIcons(jny, context)) {
                if(accessibilityIcons == null) {
                    accessibilityIcons = new SpannableStringBuilder();
                }
                accessibilityIcons.append("  ");
                icon.setBounds(0, 0, prodIconSize, prodIconSize);
                accessibilityIcons.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BASELINE), accessibilityIcons.length() - 2, accessibilityIcons.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            if(accessibilityIcons != null) {
                item.append(accessibilityIcons);
            }

            if(paint != null) {

                // Example: cwidth 120, an item measuring 60 and maxwidth 170 give 180, which fails
                // the check and ends the loop; the negated test also stops on a NaN width.
                float width = StaticLayout.getDesiredWidth(item, paint) + cwidth;

                if(!(width <= maxwidth)) {
                    break;
                }

                // The running width is truncated to int after each accepted item.
                cwidth = (int) width;
                sb.append(item);

            } else {

                sb.append(item);

            }

        }

        return sb;

    }

    public void setRealIconMode(boolean mode) {

        // Does nothing when the mode is unchanged.
        if(realIconMode != mode) {

            this.realIconMode = mode;

            if(mode) {
                textBuilder.displayMode = MainConfig.DelayedTimeFormat.REAL_ICON;
            } else {
                textBuilder.displayMode = MainConfig.instance2.getDelayedTimeFormat();
                // timeKind is set only when switching out of real icon mode.
                textBuilder.timeKind = "stationtable";
            }

            // This runs after realIconMode is updated because getIconResource reads it; it uses
            // the journey selected at this moment, so later changes to journeys leave delayIconRes
            // as it is.
            textBuilder.delayIconRes = getIconResource();
        }

    }

    /**
     * Set the journeys that this object uses to construct text output.
     * @param journeys Input journeys
     */
    public void setJourneys(List<AttributedPart> journeys) {
        // The list is copied, so later changes to the caller's list do not alter this board.
        this.journeys = new ArrayList<>(journeys);
    }

    /**
     * Names the message mapping container used by getProductIcons; subclasses override it.
     */
    public String getTypeKey() {
        return "StationBoardJourneyInfo";
    }

    /**
     * By default there is no line limit and no ellipsis; subclasses narrow these.
     */
    public int getMaxLines() {
        return Integer.MAX_VALUE;
    }

    public TextUtils.TruncateAt getEllipsizeAt() {
        return null;
    }

}
