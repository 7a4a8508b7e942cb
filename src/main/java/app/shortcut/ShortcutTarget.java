package app.shortcut;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.events.request.ConnectionRequestBase;

/**
 * What a home screen shortcut opens: a trip search (type 2) or a departure board (type 1), with
 * its request; autoRequest starts the search at once, useCurrentTime searches from the time the
 * shortcut is used.
 */
public abstract class ShortcutTarget {
    public static final int TYPE_STATION = 1;
    public static final int TYPE_CONNECTION = 2;

    public final int type;
    public final app.connection.ConnectionRequest connectionRequest;
    public final app.stationinput.ConnectionRequest stationRequest;
    public boolean autoRequest;
    public boolean useCurrentTime;

    protected ShortcutTarget(int type, app.connection.ConnectionRequest connectionRequest,
                             app.stationinput.ConnectionRequest stationRequest) {
        this.type = type;
        this.connectionRequest = connectionRequest;
        this.stationRequest = stationRequest;
    }

    public ConnectionRequestBase getRequest() {
        return type == TYPE_CONNECTION ? connectionRequest : stationRequest;
    }

    /**
     * The app link the shortcut opens, in the parameters the app's link handler reads: the
     * departure board of the request's stop, or the trip search between its start and target; the
     * request's time unless the shortcut searches from the time it is used; start=1 searches at once.
     */
    public Intent createIntent(Context context) {
        ConnectionRequestBase request = getRequest();
        Uri.Builder uri = new Uri.Builder()
                .scheme(context.getString(de.talnolor.android.R.string.haf_inter_app_scheme))
                .authority("query");
        if (type == TYPE_STATION) {
            uri.appendQueryParameter("method", "departures");
            appendLocation(uri, "input", "inputID", request.start);
        } else {
            appendLocation(uri, "S", "SID", request.start);
            appendLocation(uri, "Z", "ZID", connectionRequest.target);
        }
        if (!useCurrentTime && request.requestTime != null) {
            uri.appendQueryParameter("date", String.format(java.util.Locale.ROOT, "%02d.%02d.%04d",
                    request.requestTime.getField(java.util.Calendar.DAY_OF_MONTH), request.requestTime.getField(java.util.Calendar.MONTH) + 1,
                    request.requestTime.getField(java.util.Calendar.YEAR)));
            uri.appendQueryParameter("time", String.format(java.util.Locale.ROOT, "%02d:%02d",
                    request.requestTime.getField(java.util.Calendar.HOUR_OF_DAY), request.requestTime.getField(java.util.Calendar.MINUTE)));
        }
        if (autoRequest) {
            uri.appendQueryParameter("start", "1");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        intent.setPackage(context.getPackageName());
        return intent;
    }

    private static void appendLocation(Uri.Builder uri, String nameKey, String idKey, de.talnolor.data.Location location) {
        if (location != null) {
            uri.appendQueryParameter(nameKey, location.getName());
            if (location.getStationNumber() > 0) {
                uri.appendQueryParameter(idKey, String.valueOf(location.getStationNumber()));
            }
        }
    }
}
