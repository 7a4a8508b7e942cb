package app.ui.adapter;

import android.content.Context;

import app.client.ui.adapter.ConnectionListAdapter;
import app.push.subscription.ConnectionList;

/**
 * The result list of the trip overview. Its first and last rows may be replaced by the first or
 * last journey of the day.
 */
public class ConnectionOverviewAdapter extends ConnectionListAdapter {

    public enum RowType {
        FIRST, MIDDLE, LAST
    }

    public ConnectionOverviewAdapter(Context context, ConnectionList connections, boolean commuterMode) {
        super(context, connections, commuterMode);
    }

    public RowType getRowType(int position) {
        if (position == 0) {
            return RowType.FIRST;
        }
        return position == getCount() - 1 ? RowType.LAST : RowType.MIDDLE;
    }
}
