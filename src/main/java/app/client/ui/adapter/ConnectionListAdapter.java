/*
 * Supplies the rows of a connection search result, building a new ConnectionView for each row and
 * tagging it with its connection. With no list, getCount is 0. setMessage puts text into one
 * centred, padded TextView that is made once and reused. getEmptyView hands that TextView out
 * after detaching it from any earlier parent. Both a new message and a settings change call
 * notifyDataChanged so the rows are built again.
 */
package app.client.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.connection.details.ChangeCallback;
import app.connection.details.ListAdapterBase;
import app.push.subscription.Connection;
import app.push.subscription.ConnectionList;

import de.talnolor.tariff.TariffEntryView;
import de.talnolor.ui.view.ConnectionView;

/**
 * Rows of a connection search result, one connection view each. Where there is no result, a
 * message (an error, or the empty text) is shown instead.
 */
public class ConnectionListAdapter extends ListAdapterBase implements ChangeCallback {

    /** Where a row is in the list. */
    public enum Position {
        FIRST, MIDDLE, LAST, ONLY
    }

    public final Context context;
    public ConnectionList connections;
    public boolean commuterMode;
    public CharSequence message;
    public TextView emptyView;
    public View.OnClickListener subscribeClickListener;
    public TariffEntryView.OnTariffClickListener tariffClickListener;

    public ConnectionListAdapter(Context context, ConnectionList connections) {
        this(context, connections, false);
    }

    public ConnectionListAdapter(Context context, ConnectionList connections, boolean commuterMode) {
        this.context = context;
        this.connections = connections;
        this.commuterMode = commuterMode;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the empty view applies; getConnection and getView have
        // no such guard and need a list.
        return connections != null ? connections.getCount() : 0;
    }

    public Connection getConnection(int position) {
        return connections.getConnection(position);
    }

    public Position getPosition(int position) {
        int count = getCount();
        // ONLY is checked first, so a single row is never FIRST or LAST; with a count of 3,
        // position 0 is FIRST, 1 MIDDLE and 2 LAST.
        if (count == 1) {
            return Position.ONLY;
        }
        if (position == 0) {
            return Position.FIRST;
        }
        return position == count - 1 ? Position.LAST : Position.MIDDLE;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        ConnectionView view = new ConnectionView(context);
        view.setConnection(connections.getSortingInfo(), getConnection(position), position, getCount(),
                false, !commuterMode, subscribeClickListener, "ConnectionOverview", null);
        // Code that holds only the row view can get its connection back from this tag.
        view.setTag(getConnection(position));
        return view;
    }

    /** Shows the message instead of the list; null shows the list again. */
    public void setMessage(CharSequence message) {
        this.message = message;
        // A null message leaves the old text in the empty view; only the field is cleared.
        if (message != null) {
            setEmptyText(message);
        }
        notifyDataChanged();
    }

    public void setEmptyText(CharSequence text) {
        if (emptyView == null) {
            emptyView = new TextView(context);
            // 16 dp becomes pixels for the screen's density, e.g. 32 px at a density of 2.
            int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics()));
            emptyView.setPadding(padding, padding, padding, padding);
            emptyView.setGravity(Gravity.CENTER);
        }
        emptyView.setText(text);
    }

    @Override
    public View getEmptyView(ViewGroup parent) {
        if (emptyView == null) {
            return null;
        }
        // A view can have only one parent, so it leaves the old list before it is given to a new
        // one.
        if (emptyView.getParent() instanceof ViewGroup) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
        return emptyView;
    }

    /** Shown settings changed: the rows are built again. */
    @Override
    public void onSettingsChanged() {
        notifyDataChanged();
    }
}
