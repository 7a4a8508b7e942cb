/*
 * Runs the trip search for one request configuration of the connection groups by passing every
 * loader call on to an inner connection loader. That inner loader is built for a request made from
 * the group's request and tagged with the configuration's id. A Tracker registered on the inner
 * loader records the running action and the latest connection list, then passes each report on to
 * the broadcast listener. Callers thus read getState and filter while listeners get the same
 * events. Where no inner loader could be built, every call does nothing, isEnabled is false and
 * buildError is null.
 */
package c.a.r.u2.x.connectiongroup;

import android.content.Context;

import app.connection.ConnectionListener;
import app.connection.ConnectionLoader;
import app.connection.ConnectionRequest;
import app.events.request.RequestError;
import app.push.subscription.Connection;
import app.push.subscription.ConnectionList;
import app.push.subscription.SortablePoint;
import app.push.subscription.TalnolorDateTime;
import app.search.SearchUtils;

import de.talnolor.data.request.connection.groups.RequestConfiguration;

/**
 * The trip search of one request configuration of the connection groups: the group's request,
 * tagged with the configuration's id, searched by the app's connection loader. The groups that
 * show this search's connections listen to it; it tells them of each action and keeps the action
 * running (NOP while none) and the connections found so far.
 */
public class RequestLoader extends ConnectionLoader {
    public final RequestConfiguration configuration;
    public final ConnectionRequest request;
    private final ConnectionLoader delegate;
    /**
     * Volatile because the tracker writes it from the inner loader's reports while callers read it
     * through getState. It is set by onActionStarted and goes back to NOP on a finished or
     * cancelled action, an error or onCancelled.
     */
    private volatile ConnectionListener.ConnectionAction state = ConnectionListener.ConnectionAction.NOP;
    private final BroadcastListener broadcast = new BroadcastListener();

    public RequestLoader(Context context, ConnectionRequest groupRequest, RequestConfiguration configuration) {
        this.configuration = configuration;
        // The inner loader searches this request, not the group's one, and the tag set on the next
        // line goes on this request.
        this.request = new ConnectionRequest(groupRequest);
        this.request.requestTag = configuration.getId();
        // The factory may give null, which is why every forwarding method below checks delegate
        // first.
        this.delegate = SearchUtils.createConnectionLoader(context, this.request);
        if (delegate != null) {
            // The tracker is attached in the constructor, before any restart or load call can
            // reach the inner loader, so the first action's start is already recorded.
            delegate.addListener(new Tracker());
        }
    }

    /** The action now running, or NOP. */
    public ConnectionListener.ConnectionAction getState() {
        return state;
    }

    @Override
    public boolean isEnabled() {
        return delegate != null && delegate.isEnabled();
    }

    @Override
    public RequestError buildError() {
        return delegate != null ? delegate.buildError() : null;
    }

    @Override
    public void restart() {
        if (delegate != null) delegate.restart();
    }

    @Override
    public void refreshConnection(Connection c) {
        if (delegate != null) delegate.refreshConnection(c);
    }

    @Override
    public void loadEarlier() {
        if (delegate != null) delegate.loadEarlier();
    }

    @Override
    public void loadLater() {
        if (delegate != null) delegate.loadLater();
    }

    @Override
    public void refreshAll() {
        if (delegate != null) delegate.refreshAll();
    }

    @Override
    public void cancel() {
        if (delegate != null) delegate.cancel();
    }

    @Override
    public void notifyUpdated() {
        if (delegate != null) delegate.notifyUpdated();
    }

    @Override
    public void showConnection(Connection c, int listPosition, boolean animated, int minPartIndex) {
        if (delegate != null) delegate.showConnection(c, listPosition, animated, minPartIndex);
    }

    @Override
    public void updateConnection(Connection c, TalnolorDateTime minDepartureTime) {
        if (delegate != null) delegate.updateConnection(c, minDepartureTime);
    }

    @Override
    public void failConnection(Connection c, TalnolorDateTime minDepartureTime, SortablePoint station) {
        if (delegate != null) delegate.failConnection(c, minDepartureTime, station);
    }

    /** Keeps state and connections from the search's reports and passes them on. */
    private final class Tracker implements ConnectionListener {
        @Override
        public void onConnectionUpdate(Connection connection, ConnectionList list) {
            // A null list keeps the previous value, so filter holds the last non-null list any
            // report carried.
            if (list != null) {
                filter = list;
            }
            broadcast.onConnectionUpdate(connection, list);
        }

        @Override
        public void onActionStarted(ConnectionAction action, ConnectionList list) {
            // The action is stored before broadcasting, so a listener that calls getState from its
            // callback already sees it.
            state = action;
            if (list != null) {
                filter = list;
            }
            broadcast.onActionStarted(action, list);
        }

        @Override
        public void onActionFinished(ConnectionAction action) {
            // Reset before broadcasting, so listeners reacting to the end of an action read NOP.
            state = ConnectionAction.NOP;
            broadcast.onActionFinished(action);
        }

        @Override
        public void onActionCancelled(ConnectionAction action) {
            state = ConnectionAction.NOP;
            broadcast.onActionCancelled(action);
        }

        @Override
        public void onError(RequestError error) {
            // An error also ends the running action as far as getState is concerned.
            state = ConnectionAction.NOP;
            broadcast.onError(error);
        }

        @Override
        public void onCancelled() {
            state = ConnectionAction.NOP;
            broadcast.onCancelled();
        }

        @Override
        public void onFinished() {
            broadcast.onFinished();
        }
    }
}
