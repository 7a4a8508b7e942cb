/*
 * Shows calendar events as rows built in code, each a vertical pair of text views: the short date
 * and time with the title, and the location text below. The event list and the request code are
 * fixed at construction. Tapping a row turns its location string into a Location and passes it
 * with mode to the listener. The legend's visibility is set once, from whether the list is empty
 * at that moment.
 */
package app.connection.details;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.util.List;

import app.datetime.CalendarSearchFragment.CalendarEvent;
import app.home.HomeSelectListener;
import de.talnolor.data.Location;

/**
 * The calendar events with a location, one row each (title and start time, then the location).
 * Tapping a row hands the event's location to the listener with the search's request code
 * (mode). The legend is shown only while there are events.
 */
public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.EventHolder> {
    public final Context context;
    public final List<CalendarEvent> events;
    public final HomeSelectListener listener;
    public final int mode;

    public CalendarAdapter(Context context, List<CalendarEvent> events, HomeSelectListener listener, int mode, TextView legendView) {
        this.context = context;
        this.events = events;
        this.listener = listener;
        this.mode = mode;
        if (legendView != null) {
            // Set only here, so later changes to events neither show nor hide the legend.
            legendView.setVisibility(events.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public EventHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        // 12 dp converted to pixels for the screen density, e.g. 24 px at density 2.0.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics()));
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(context);
        TextView location = new TextView(context);
        row.addView(title);
        row.addView(location);
        return new EventHolder(row, title, location);
    }

    @Override
    public void onBindViewHolder(EventHolder holder, int position) {
        CalendarEvent event = events.get(position);
        String time = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(event.startDate);
        // A null title leaves just the time; otherwise two spaces separate time and title.
        holder.title.setText(event.title != null ? time + "  " + event.title : time);
        holder.location.setText(event.location);
        // The click listener is set again on each bind, so a recycled row reports the event now at
        // its position.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onLocationSelected(new Location(event.location), mode);
            }
        });
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    public static class EventHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView location;

        public EventHolder(View view, TextView title, TextView location) {
            super(view);
            this.title = title;
            this.location = location;
        }
    }
}
