/*
 * Implements the same ConnectionLoader operations as the other services, but its search tasks
 * obtain no connections themselves: each background step calls HciUtils.notAvailable and returns
 * null. buildError accepts a request only when both start and target have type 1. A task reports a
 * non-null RequestError from onSuccess and sets done, so that onFinished skips running its action
 * step. Otherwise onFinished always runs that step. getNotifier creates its RequestManager lazily
 * on first use.
 */
package app.connection;

import android.content.Context;
import android.util.Log;

import app.common.AppUtils;
import app.common.IconKeyProvider;
import app.events.request.BackgroundTask;
import app.events.request.ConnectionCallback;
import app.events.request.RequestManager;
import app.events.request.ListenerRegistry;
import app.events.request.RequestError;
import app.events.request.RequestNotifier;
import app.hci.util.HciUtils;
import app.push.subscription.Connection;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.SortablePoint;

public class StubConnectionRequestService extends ConnectionLoader {
    public final IconKeyProvider helper;
    public ConnectionRequest request;

    public StubConnectionRequestService(Context context, ConnectionRequest request) {
        helper = new IconKeyProvider(context);
        this.request = request;
    }

    @Override
    public RequestNotifier getNotifier() {
        // The notifier is created on first use and reused after that, so every task from this
        // service goes through the same RequestManager.
        if (notifier == null) {
            notifier = new RequestManager();
        }
        return notifier;
    }

    @Override
    public RequestError buildError() {
        // A null start or target fails the check before getType is called. A start of type 1 with
        // a target of type 2 also gives REQUEST_SEARCHMODE_IMPOSSIBLE.
        boolean valid = request.start != null && request.start.getType() == 1 && request.target != null && request.target.getType() == 1;
        return new RequestError(valid ? RequestError.ErrorCode.NONE : RequestError.ErrorCode.REQUEST_SEARCHMODE_IMPOSSIBLE, null);
    }

    @Override
    public void restart() {
        ConnectionCallback listener = new ListenerRegistry.ForwardingListener();
        AppUtils.runOnMainThreadAndWait(listener::onFinished);
    }

    @Override
    public void refreshConnection(Connection connection) {
        ConnectionCallback listener = new ListenerRegistry.ForwardingListener();
        AppUtils.runOnMainThreadAndWait(listener::onFinished);
    }

    @Override
    public void updateConnection(Connection connection, TalnolorDateTime date) {
        ConnectionCallback listener = new ListenerRegistry.ForwardingListener();
        AppUtils.runOnMainThreadAndWait(listener::onFinished);
    }

    @Override
    public void failConnection(Connection connection, TalnolorDateTime date, SortablePoint node) {
        Log.e("NotYetImplemented", "refreshConnection(Connection, MyCalendar, DataView) not yet implemented for this ConnectionRequestService-implementation! Instead executing refreshConnection(Connection, MyCalendar).");
        updateConnection(connection, null);
    }

    @Override
    public void loadEarlier() {
        // This class never assigns filter a non-null value, so paging only proceeds if filter was
        // set elsewhere.
        if (filter == null) {
            return;
        }
        getNotifier().submit(new SearchConnectionTask(true));
    }

    @Override
    public void loadLater() {
        if (filter == null) {
            return;
        }
        getNotifier().submit(new SearchConnectionTask(false));
    }

    @Override
    public void refreshAll() {
        // Unlike the schedule-backed service, no buildError check is made before submitting.
        getNotifier().submit(new DefaultSearchTask());
    }

    @Override
    public void cancel() {
        throw new UnsupportedOperationException("Search first connection not implemented.");
    }

    @Override
    public void notifyUpdated() {
        throw new UnsupportedOperationException("Search last connection not implemented.");
    }

    @Override
    public void showConnection(Connection connection, int offsetMin, boolean forward, int flags) {
        throw new UnsupportedOperationException("PartialSearch not implemented.");
    }

    public class SearchConnectionTask extends BackgroundTask {
        public ActionStep task;
        public boolean forward;
        /**
         * Set only when an error was reported, so that onFinished does not also run the scroll
         * step.
         */
        public boolean done = false;

        @SuppressWarnings("all")
        public SearchConnectionTask(boolean forward) {
            this.forward = forward;
            task = new ScrollAction(forward);
        }

        @Override
        public void onStarted() {
            task.onActionStarted(task.action, filter);
        }

        @Override
        public Object doInBackground() {
            HciUtils.notAvailable();
            // With a null result, onSuccess reports nothing and onFinished runs the action step.
            return null;
        }

        @Override
        public void onSuccess(Object result) {
            // Only a RequestError result is handled; a null result passes through.
            RequestError error = (RequestError) result;
            if (error != null) {
                task.onError(error);
                done = true;
            }
        }

        @Override
        public void onCancelled() {
            task.onActionCancelled(task.action);
        }

        @Override
        public void onFinished() {
            if (!done) {
                task.execute();
            }
        }
    }

    public class DefaultSearchTask extends BackgroundTask {
        public ActionStep task;
        public boolean done = false;

        @SuppressWarnings("all")
        public DefaultSearchTask() {
            task = new ActionStep();
        }

        @Override
        public void onStarted() {
            task.onActionStarted(task.action, filter);
        }

        @Override
        public Object doInBackground() {
            // Clears the previous result before searching, which also makes loadEarlier and
            // loadLater return at once afterwards.
            filter = null;
            if (request.requestTime == null) {
                // A request without a time is given a new TalnolorDateTime before the search runs.
                request.restore(new TalnolorDateTime(), false);
            }
            HciUtils.notAvailable();
            return null;
        }

        @Override
        public void onSuccess(Object result) {
            RequestError error = (RequestError) result;
            if (error != null) {
                task.onError(error);
                done = true;
            }
        }

        @Override
        public void onCancelled() {
            task.onActionCancelled(task.action);
        }

        @Override
        public void onFinished() {
            // Runs the step only when onSuccess did not already report an error.
            if (!done) {
                task.execute();
            }
        }
    }
}
