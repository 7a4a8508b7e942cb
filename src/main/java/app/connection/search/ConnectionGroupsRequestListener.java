package app.connection.search;

import android.content.Context;

import app.connection.ConnectionRequest;
import app.events.request.ConnectionCallback;
import app.events.request.RequestError;
import app.util.AppUtils;

/**
 * Told how the load of the connection groups, needed before a grouped trip search, ended: once
 * they are loaded the search goes on as resolved; a failure is reported with its error text.
 */
public class ConnectionGroupsRequestListener implements ConnectionCallback {
    public final ConnectionSearch.RequestResultListener owner;
    public final Context context;
    public final ConnectionRequest request;

    public ConnectionGroupsRequestListener(ConnectionSearch.RequestResultListener owner, Context context, ConnectionRequest request) {
        this.owner = owner;
        this.context = context;
        this.request = request;
    }

    @Override
    public void onFinished() {
        owner.getCallback().onSucceeded(request, owner.getFromConnectionList());
    }

    @Override
    public void onError(RequestError error) {
        CharSequence text = AppUtils.getErrorText(context, error);
        owner.getCallback().onFailed(request, text != null ? text.toString() : null);
    }
}
