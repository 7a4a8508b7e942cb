package app.search;

import android.content.Context;

import app.connection.ConnectionLoader;
import app.connection.ConnectionRequest;
import app.hci.util.HciUtils;
import app.push.subscription.ConnectionList;
import app.push.subscription.TalnolorDateTime;

/**
 * Helpers of the trip search.
 */
public final class SearchUtils {
    private SearchUtils() {
    }

    /** The loader of trips for the request, as the configured search method says. */
    public static ConnectionLoader createConnectionLoader(Context context, ConnectionRequest request) {
        return HciUtils.createConnectionDataSource(context, request);
    }

    /**
     * Whether the list holds a trip on the day of the date; without a date or a list there is
     * nothing to check and the answer is true.
     */
    public static boolean hasConnectionsOnDate(TalnolorDateTime date, ConnectionList connections) {
        if (date == null || connections == null) {
            return true;
        }
        int day = date.daysSince1980();
        for (int i = 0; i < connections.getCount(); i++) {
            TalnolorDateTime first = connections.getConnection(i).getDate();
            if (first != null && first.daysSince1980() == day) {
                return true;
            }
        }
        return false;
    }
}
