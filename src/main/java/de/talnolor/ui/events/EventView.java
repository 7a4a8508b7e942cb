/*
 * Shows one event as three stacked lines: its name, its formatted time and its place name. The
 * constructor builds the three text views once, and setEvent fills them each time the event
 * changes. When there is no time, the time line is hidden. When the place name is null or empty,
 * the place line is hidden. A null event leaves an empty name with both other lines gone.
 */
package de.talnolor.ui.events;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.push.subscription.RouteLeg;
import app.push.subscription.TalnolorDateTime;
import app.util.AppUtils;

import de.talnolor.data.Location;

/**
 * One event of the events list: its name, when it takes place and where.
 */
public class EventView extends LinearLayout {
    /** The event shown. */
    public RouteLeg event;

    private final TextView nameView;
    private final TextView timeView;
    private final TextView placeView;

    public EventView(Context context) {
        this(context, null);
    }

    public EventView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 12 dp is turned into pixels by the screen density and then truncated, so at density 2.0
        // the padding is 24 px on every side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        timeView = new TextView(context);
        placeView = new TextView(context);
        addView(nameView);
        addView(timeView);
        addView(placeView);
    }

    /**
     * A null event is allowed, and each line then clears or hides as set out below.
     */
    public void setEvent(RouteLeg event) {
        this.event = event;
        nameView.setText(event != null ? event.getName() : null);
        TalnolorDateTime time = event != null ? event.getTimes() : null;
        timeView.setText(time != null ? AppUtils.formatDate(getContext(), time) : null);
        timeView.setVisibility(time != null ? VISIBLE : GONE);
        Location location = event != null ? event.getLocation() : null;
        String place = location != null ? location.getName() : null;
        placeView.setText(place);
        placeView.setVisibility(TextUtils.isEmpty(place) ? GONE : VISIBLE);
        // Screen readers get only the event's name, not its time or place.
        setContentDescription(event != null ? event.getName() : null);
    }
}
