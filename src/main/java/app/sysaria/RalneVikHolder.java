/*
 * Holds one item and loads a single connection from a given origin to that item's location, then
 * hands the outcome to a result view. load builds the request, starts the data source and attaches
 * ResultCallback. As an inner class, ResultCallback writes result and loading on the holder. When
 * the load ends, the view gets the holder back through setData, either from the callback or at
 * once when no data source exists.
 */
package app.sysaria;

import android.content.Context;

import app.connection.EmptyConnectionListener;
import app.connection.ConnectionLoader;
import app.connection.ConnectionRequest;
import app.connection.ConnectionListener.ConnectionAction;
import app.events.request.RequestError;
import app.hci.util.HciUtils;
import app.push.subscription.Connection;
import app.push.subscription.ConnectionList;
import app.ralnevik.listener.RalneVikResultResetter;

import de.talnolor.data.Location;
import de.talnolor.data.ralnevik.RalneVikItem;
import de.talnolor.ui.ralnevik.view.RalneVikResultView;

public class RalneVikHolder {
    public RalneVikItem item;

    public Connection result;
    public boolean loading;

    public RalneVikHolder(RalneVikItem item) {
        this.item = item;
    }

    public boolean hasResult() {
        return result != null;
    }

    /**
     * Does nothing without an item or while a load is running. The loading flag is cleared in
     * ResultCallback, or at once when there is no data source.
     */
    public void load(Context context, RalneVikView view, Location origin) {
        if (item == null) {
            return;
        }
        if (loading) {
            return;
        }

        loading = true;
        // The view must be a RalneVikResultView, or this cast throws ClassCastException.
        RalneVikResultView resultView = (RalneVikResultView) view;
        // The resetter is posted to the view's message queue, so it runs on the UI thread after
        // this call returns.
        resultView.post(new RalneVikResultResetter(resultView));

        ConnectionRequest connectionRequest = new ConnectionRequest(origin, item.getLocation(), null);
        connectionRequest.previous = 0;
        connectionRequest.next = 1;
        connectionRequest.ageOutward = connectionRequest.ageReturn = Boolean.FALSE;

        ConnectionLoader dataSource = HciUtils.createConnectionDataSource(context, connectionRequest);
        if (dataSource != null) {
            dataSource.addListener(new ResultCallback(view));
            // The listener is added before refreshAll so a result reported during the refresh is
            // not missed.
            dataSource.refreshAll();
        } else {
            loading = false;
            resultView.setData(this);
        }
    }

    public class ResultCallback extends EmptyConnectionListener {
        public RalneVikView view;

        public ResultCallback(RalneVikView view) {
            this.view = view;
        }

        @Override
        public void onError(RequestError result) {
            RalneVikHolder.this.result = null;
            // view may be null; the holder's result is updated either way.
            if (view != null) {
                RalneVikResultView realView = (RalneVikResultView) view;
                realView.setData(RalneVikHolder.this);
            }
            loading = false;
        }

        @Override
        public void onActionStarted(ConnectionAction action, ConnectionList connList) {
            // A null or empty list counts as no result rather than as an error. Otherwise only the
            // first connection is kept.
            if (connList == null || connList.getCount() < 1) {
                result = null;
            } else {
                result = connList.getConnection(0);
            }
            if (view != null) {
                RalneVikResultView realView = (RalneVikResultView) view;
                realView.setData(RalneVikHolder.this);
            }
            // loading is cleared last, after the view has been given the new data.
            loading = false;
        }
    }

    /**
     * Marker type with no methods; load and ResultCallback cast it to RalneVikResultView.
     */
    public interface RalneVikView {}
}
