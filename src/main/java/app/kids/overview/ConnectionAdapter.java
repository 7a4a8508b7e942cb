/*
 * Binds a list of connections into rows of a simple connection layout for a RecyclerView. The
 * owner assigns the connections list and the click listener fields directly. For each row,
 * bindView builds a ConnectionItemData and formats the departure and arrival times, the real-time
 * delay text and a departure label through ConnectionFormatter, then forwards row clicks to the
 * listener. DiffCallback compares an old and a new list so row changes can be animated instead of
 * rebinding everything.
 */
package app.kids.overview;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import app.push.subscription.Connection;
import app.connection.search.ConnectionViewContext;
import app.connection.summary.ConnectionItemData;
import app.connection.details.ItemAdapter;
import app.core.ui.listener.ConnectionClickListener;
import app.common.ViewUtilsKt;

import de.talnolor.common.R;
import de.talnolor.ui.view.SimpleProductsView;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

public class ConnectionAdapter extends ItemAdapter {

    /**
     * Set by the owner and read on every bind; while it is null the adapter reports zero rows, so
     * it must be assigned before or together with a notify call.
     */
    public List<Connection> connections;
    public ConnectionClickListener clickListener;
    public ConnectionViewContext viewContext;

    public ConnectionAdapter(ConnectionViewContext viewContext) {
        super(de.talnolor.android.R.layout.haf_view_connection_simple);
        this.viewContext = viewContext;
    }

    @Override
    public void bindView(View root, int position) {
        Context context = viewContext.context;
        // A new formatter and item wrapper are built on every bind, and the casts below rely on
        // item.formatter being this ConnectionFormatter, otherwise they throw ClassCastException.
        ConnectionFormatter formatter = new ConnectionFormatter(context);
        Connection connection = connections.get(position);
        ConnectionItemData item = new ConnectionItemData(formatter, connection);
        root.setOnClickListener(view -> onItemClick(item, view));
        TextView departureTime = root.findViewById(R.id.stoptime_departure);
        Spannable departureTimeText = ((ConnectionFormatter) item.formatter).formatDepartureText(item.departureStop, true, item.isCancelled());
        ViewUtilsKt.setTextIfPresent(departureTime, departureTimeText);
        TextView rtDeparture = root.findViewById(R.id.text_departure_rt);
        // The departure real-time line gets the cancel flag and diffSet true, and it is shown when
        // the connection is cancelled or the departure stop has a delay, so a cancelled row shows
        // its cancel text here even without any delay.
        Spannable rtDepartureText = ((ConnectionFormatter) item.formatter).formatConnectionText(item.departureStop, true, item.isCancelled(), true);
        if (rtDeparture != null) rtDeparture.setText(rtDepartureText);
        ViewUtilsKt.setVisibleSimple(rtDeparture, item.isCancelled() || item.hasDelay(item.departureStop, true));
        TextView departure = root.findViewById(R.id.text_departure);
        ConnectionFormatter departureFormatter = (ConnectionFormatter) item.formatter;
        boolean cancelled = item.isCancelled();
        // The label fills the stop name into a string resource; when cancelled, the whole label
        // gets the cancel color and strikethrough.
        String message = departureFormatter.context.getString(R.string.haf_kids_departure_from, item.departureStop.getLocation().getName());
        SpannableStringBuilder departureText = new SpannableStringBuilder(message);
        if (cancelled) {
            departureFormatter.applyCancelStyle(departureText);
        }
        if (departure != null) departure.setText(departureText);

        SimpleProductsView products = root.findViewById(R.id.products);
        if (products != null) {
            products.setConnection(item.connection);
        }
        TextView arrivalTime = root.findViewById(R.id.stoptime_arrival);
        Spannable arrivalTimeText = ((ConnectionFormatter) item.formatter).formatDepartureText(item.arrivalStop, false, item.isCancelled());
        if (arrivalTime != null) arrivalTime.setText(arrivalTimeText);
        TextView rtArrival = root.findViewById(R.id.text_arrival_rt);
        // Unlike the departure side, the arrival real-time text is always built as not cancelled
        // with diffSet false, and it is visible only when the arrival stop has a delay.
        Spannable rtArrivalText = ((ConnectionFormatter) item.formatter).formatConnectionText(item.arrivalStop, false, false, false);
        if (rtArrival != null) rtArrival.setText(rtArrivalText);
        ViewUtilsKt.setVisibleSimple(rtArrival, item.hasDelay(item.arrivalStop, false));
    }

    /**
     * Reads the listener once into a local; with no listener set, the click is ignored.
     */
    public void onItemClick(ConnectionItemData clickedConnectionItem, View view) {
        ConnectionClickListener clickListener = this.clickListener;
        if (clickListener != null) clickListener.onConnectionClick(clickedConnectionItem.connection);
    }

    @Override
    public int getItemCount() {
        List<Connection> connections = this.connections;
        return connections != null ? connections.size() : 0;
    }

    /**
     * Compares two connection lists by position for DiffUtil; both lists must stay unchanged while
     * the diff is calculated.
     */
    public static class DiffCallback extends DiffUtil.Callback {

        public final List<Connection> oldList;
        public final List<Connection> newList;

        public DiffCallback(List<Connection> oldList, List<Connection> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            Connection oldItem = oldList.get(oldItemPosition);
            Connection newItem = newList.get(newItemPosition);
            // Only the same instance counts as the same item, so equal but distinct objects from a
            // newer fetch are reported as a removal plus an insertion rather than as an update.
            return oldItem == newItem;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            Connection oldItem = oldList.get(oldItemPosition);
            Connection newItem = newList.get(newItemPosition);
            // Only consulted for pairs that areItemsTheSame accepted; a false result makes
            // DiffUtil report a change at that position.
            return oldItem.equals(newItem);
        }

        @Override
        public int getNewListSize() { return newList.size(); }

        @Override
        public int getOldListSize() { return oldList.size(); }
    }
}
