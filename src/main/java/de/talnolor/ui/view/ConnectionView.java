/*
 * Shows one connection as a card: a time row, the lines ridden, and an optional walk distance and
 * message line below. setConnection stores the request and connection, then fills each child view.
 * Its helpers, refreshSubscriptionState and updateWalkInfo, read the stored connection, so they
 * only work once it has been set. The card's screen-reader description is built last, from the
 * texts the children then show.
 */
package de.talnolor.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.messages.MessageContainer;
import app.config.messages.MessageMapping;
import app.connection.ConnectionRequest;
import app.connection.details.ConnectionSummary;
import app.push.subscription.Connection;
import app.util.AppUtils;

import de.talnolor.common.R;
import de.talnolor.data.TalnolorDataTypes;

/**
 * One connection in short: departure and arrival time, duration and number of changes, the lines
 * ridden, an alert mark where the connection is subscribed, and optionally its walk distance and
 * a summary of its messages.
 */
public class ConnectionView extends LinearLayout {
    /** The connection shown. */
    public Connection connection;
    /** The request the connection was found for. */
    public ConnectionRequest request;

    /**
     * Filled by setConnection; the departure stop is shown with the flag true, the arrival stop
     * with false.
     */
    private final StopTimeView departureView;
    private final StopTimeView arrivalView;
    /**
     * Has a layout weight of 1 and a width of 0, so it takes the free width of the time row and
     * pushes the change count and the alert mark to the right end.
     */
    private final TextView durationView;
    private final TextView changesView;
    private final SimpleProductsView productsView;
    /**
     * Starts hidden and is shown only by refreshSubscriptionState.
     */
    private final ImageView pushView;
    private final TextView walkInfoView;
    /**
     * Shows the date, the extra text and the message summary together, in that order, one per
     * line, and hides itself when all three are empty.
     */
    private final TextViewWithIcons messagesView;
    /**
     * Starts true, so the walk line shows as soon as the connection has a positive distance.
     */
    private boolean walkInfoVisible = true;

    public ConnectionView(Context context) {
        this(context, null);
    }

    public ConnectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Converts 8 dp to pixels for the current screen; at a density of 2 this gives 16 px, used
        // around the card and on both sides of the duration.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        LinearLayout times = new LinearLayout(context);
        times.setOrientation(HORIZONTAL);
        times.setGravity(Gravity.CENTER_VERTICAL);
        departureView = new StopTimeView(context);
        TextView dash = new TextView(context);
        dash.setText(" \u2013 ");
        arrivalView = new StopTimeView(context);
        durationView = new TextView(context);
        durationView.setPadding(padding, 0, padding, 0);
        changesView = new TextView(context);
        pushView = new ImageView(context);
        pushView.setImageResource(android.R.drawable.ic_popup_reminder);
        pushView.setVisibility(GONE);
        times.addView(departureView);
        times.addView(dash);
        times.addView(arrivalView);
        times.addView(durationView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        times.addView(changesView);
        times.addView(pushView);
        addView(times, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        productsView = new SimpleProductsView(context);
        addView(productsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        walkInfoView = new TextView(context);
        walkInfoView.setVisibility(GONE);
        addView(walkInfoView);
        messagesView = new TextViewWithIcons(context);
        messagesView.setVisibility(GONE);
        addView(messagesView);
    }

    /** Shows the connection without a message summary. */
    public void setConnection(ConnectionRequest request, Connection connection) {
        // Position -1 and count -1 leave the "(n/m)" suffix out of the description; no date, no
        // summary, no click listener and no extra text are passed.
        setConnection(request, connection, -1, -1, false, false, null, null, null);
    }

    /**
     * Shows the connection. A position of 0 or more and the list's size name the connection's
     * place for screen readers; the date line shows where asked; the messages of the named
     * message container are summed up where showMessages is set; a click listener, where given,
     * handles taps; an extra text, where given, goes under the lines.
     */
    public void setConnection(ConnectionRequest request, Connection connection, int position, int count,
                              boolean showDate, boolean showMessages, View.OnClickListener clickListener,
                              String messageContainer, CharSequence extraText) {
        this.request = request;
        this.connection = connection;
        // A null listener leaves any listener set earlier in place.
        if (clickListener != null) {
            setOnClickListener(clickListener);
        }
        // With no connection every field is emptied and the optional lines are hidden.
        if (connection == null) {
            departureView.setStop(null, true);
            arrivalView.setStop(null, false);
            durationView.setText(null);
            changesView.setText(null);
            productsView.setConnection(null);
            pushView.setVisibility(GONE);
            walkInfoView.setVisibility(GONE);
            messagesView.setVisibility(GONE);
            return;
        }
        departureView.setStop(connection.getDepartureStop(), true);
        arrivalView.setStop(connection.getArrivalStop(), false);
        int duration = connection.getDuration();
        // Reads the duration as hours times 100 plus minutes and turns it into minutes: 130 gives
        // 1 * 60 + 30 = 90. A negative duration leaves the text empty.
        durationView.setText(duration >= 0 ? AppUtils.formatShortDuration(getContext(), duration / 100 * 60 + duration % 100) : null);
        int changes = connection.getChangeCount();
        // The count picks the plural form and is also formatted into the text.
        changesView.setText(getResources().getQuantityString(R.plurals.haf_changes, changes, changes));
        productsView.setConnection(connection);
        // Both calls read this.connection, which was set above, so they must not run earlier.
        refreshSubscriptionState();
        updateWalkInfo();

        StringBuilder extra = new StringBuilder();
        if (showDate && connection.getDate() != null) {
            extra.append(AppUtils.formatDate(getContext(), connection.getDate()));
        }
        // The extra text goes on its own line under the date, if there is one.
        if (!TextUtils.isEmpty(extraText)) {
            if (extra.length() > 0) {
                extra.append('\n');
            }
            extra.append(extraText);
        }
        ConnectionSummary<Connection> summary = null;
        // The summary is built only when it is asked for and a container name is given; the
        // container is looked up by that name.
        if (showMessages && messageContainer != null) {
            MessageContainer container = MessageMapping.getInstance(getContext()).containers.get(messageContainer);
            summary = new ConnectionSummary<>(getContext(), container, connection);
        }
        // A non-empty summary brings its icons and follows the date and extra text; otherwise the
        // icons are cleared and the line shows only that text, or hides.
        if (summary != null && summary.summary != null && summary.summary.length() > 0) {
            messagesView.setIconsByResIds(summary.iconIds);
            messagesView.setText(extra.length() > 0 ? extra + "\n" + summary.summary : summary.summary);
            messagesView.setVisibility(VISIBLE);
        } else {
            messagesView.setIconsByResIds(null);
            messagesView.setText(extra);
            messagesView.setVisibility(extra.length() > 0 ? VISIBLE : GONE);
        }

        StringBuilder description = new StringBuilder();
        // Reads the texts the child views were just given, so it must come after they are filled.
        description.append(departureView.getContentDescription()).append(" \u2013 ").append(arrivalView.getContentDescription())
                .append(", ").append(durationView.getText()).append(", ").append(changesView.getText());
        // The position counts from zero, so position 2 of 5 adds " (3/5)".
        if (position >= 0 && count > 0) {
            description.append(" (").append(position + 1).append('/').append(count).append(')');
        }
        setContentDescription(description);
    }

    /** Shows or hides the walk distance line. */
    public void setWalkInfoVisible(boolean visible) {
        walkInfoVisible = visible;
        updateWalkInfo();
    }

    /** Shows the alert mark anew from the connection's subscription state. */
    public void refreshSubscriptionState() {
        // The alert mark shows only for the states YES and PARTIAL; with no connection the state
        // is null and the mark hides.
        TalnolorDataTypes.SubscriptionState state = connection != null ? connection.getSubscriptionState() : null;
        pushView.setVisibility(state == TalnolorDataTypes.SubscriptionState.YES || state == TalnolorDataTypes.SubscriptionState.PARTIAL
                ? VISIBLE : GONE);
    }

    /** Same as {@link #refreshSubscriptionState()}. */
    public void refreshPushState() {
        refreshSubscriptionState();
    }

    private void updateWalkInfo() {
        // With no connection the distance counts as 0. A distance of 0 or less hides the line,
        // just as turning it off does.
        int distance = connection != null ? connection.getDistance() : 0;
        if (walkInfoVisible && distance > 0) {
            walkInfoView.setText(AppUtils.formatDistance(getContext(), distance));
            walkInfoView.setVisibility(VISIBLE);
        } else {
            walkInfoView.setVisibility(GONE);
        }
    }
}
