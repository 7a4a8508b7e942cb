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

    /** The app link the shortcut opens: the request as context, and the two flags. */
    public Intent createIntent(Context context) {
        ConnectionRequestBase request = getRequest();
        if (useCurrentTime) {
            request = ConnectionRequestBase.decode(request.serialize());
            request.requestTime = null;
        }
        Uri uri = new Uri.Builder()
                .scheme(context.getString(de.talnolor.android.R.string.haf_inter_app_scheme))
                .authority("query")
                .appendQueryParameter("ctx", request.serialize())
                .appendQueryParameter("start", autoRequest ? "1" : "0")
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        return intent;
    }
}
