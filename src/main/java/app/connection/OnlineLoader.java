/*
 * Runs trip searches at the journey planner server on background threads and keeps the combined
 * result in filter. search first checks the request, then creates a fresh HttpRequester, builds a
 * TripSearch request and executes it. It then either replaces filter or, for scroll actions,
 * parses the page into the existing connections before reporting the step. loadLater and
 * loadEarlier search with a shifted copy of request, starting from the last or first trip. The
 * single-trip methods all reconstruct a trip by its key on a separate thread, and cancel sets a
 * volatile flag that the worker checks after the call returns.
 */
package app.connection;

import android.content.Context;

import app.connection.ConnectionListener.ConnectionAction;
import app.events.request.RequestError;
import app.hci.request.TripSearchRequestBuilder;
import app.hci.util.HciUtils;
import app.net.http.HttpRequester;
import app.net.http.PushUtils;
import app.push.subscription.Connection;
import app.push.subscription.SortablePoint;
import app.push.subscription.TalnolorDateTime;
import app.request.task.HciClient;
import app.talnolor.journey.ConnectionResult;
import de.talnolor.hci.model.HCIRequest;
import de.talnolor.hci.model.HCIResult;

/**
 * Searches trips at the journey planner server: a TripSearch for the request, earlier and later
 * trips from the time of the first or last trip found (added to those found), and single trips
 * again by their reconstruction. Each step reports to the listeners (started with the list,
 * finished).
 */
public class OnlineLoader extends ConnectionLoader {
    public final Context context;
    public ConnectionRequest request;
    public HttpRequester network;
    /**
     * Written by cancel on the caller's thread and read by the search thread, hence volatile; each
     * search resets it to false before starting.
     */
    public volatile boolean cancelled;

    public OnlineLoader(Context context, ConnectionRequest request) {
        this.context = context;
        this.request = request;
    }

    @Override
    public RequestError buildError() {
        if (request == null || !request.isComplete()) {
            return new RequestError(RequestError.ErrorCode.REQUEST_INCOMPLETE, null);
        }
        return new RequestError(RequestError.ErrorCode.NONE, null);
    }

    /** Searches for the request on a background thread and reports the step. */
    public void search(final ConnectionRequest searchRequest, final ConnectionAction action) {
        final ActionStep step = new ActionStep(action);
        // The check looks at the loader's own request field, not at searchRequest, so the shifted
        // copies from loadLater and loadEarlier pass whenever the stored request is complete.
        RequestError error = buildError();
        if (error.hasError()) {
            step.onError(error);
            return;
        }
        cancelled = false;
        network = new HttpRequester(context);
        // The worker keeps this requester even if a later search replaces network, while cancel
        // only reaches the most recent one.
        final HttpRequester session = network;
        new Thread(() -> {
            try {
                TripSearchRequestBuilder builder = PushUtils.createFullClient(context);
                HCIRequest hciRequest = builder.searchTrip(searchRequest);
                HCIResult result = new HciClient(context).execute(session, hciRequest, step);
                // A cancellation that came while execute ran is reported instead of the result,
                // and filter is left as it was.
                if (cancelled) {
                    step.onActionCancelled(action);
                    return;
                }
                // The casts need filter to hold a ConnectionResult from an earlier search;
                // loadLater and loadEarlier only send these actions once filter has a first or
                // last trip.
                if (action == ConnectionAction.SCROLL_UP || action == ConnectionAction.SCROLL_DOWN) {
                    // a page of later or earlier trips joins the trips found so far
                    ((ConnectionResult) filter).parseResult(result, true, true, ((ConnectionResult) filter).connections);
                } else {
                    filter = new ConnectionResult(searchRequest, result);
                }
                step.execute();
            } catch (Exception e) {
                // Once cancel was called, a failure is reported as a cancellation rather than as
                // an UNKNOWN error.
                if (cancelled) {
                    step.onActionCancelled(action);
                } else {
                    step.onError(new RequestError(RequestError.ErrorCode.UNKNOWN, null, e.getMessage()));
                }
            }
        }, "trip-search").start();
    }

    @Override
    public void restart() {
        search(request, ConnectionAction.SEARCH);
    }

    @Override
    public void refreshAll() {
        search(request, ConnectionAction.REFRESH_ALL);
    }

    @Override
    public void notifyUpdated() {
        // An update re-runs the full SEARCH for the stored request, which builds a new
        // ConnectionResult and so drops pages added by scrolling.
        restart();
    }

    /** The trips after the last one found: a search from its departure on. */
    @Override
    public void loadLater() {
        Connection last = filter != null ? filter.getLast() : null;
        // With no trips yet there is nothing to page from, so a fresh search is made instead.
        if (last == null) {
            restart();
            return;
        }
        ConnectionRequest later = new ConnectionRequest(request);
        // The copy starts one minute after the last trip's departure; the flag is false here,
        // unlike the true passed in loadEarlier.
        later.setTime(departureOf(last, 1), false);
        search(later, ConnectionAction.SCROLL_UP);
    }

    /** The trips before the first one found: a search arriving by its arrival. */
    @Override
    public void loadEarlier() {
        Connection first = filter != null ? filter.getFirst() : null;
        if (first == null) {
            restart();
            return;
        }
        ConnectionRequest earlier = new ConnectionRequest(request);
        // The duration is read as hours*100+minutes, so 130 gives 1*60+30-1 = 89 minutes, which
        // puts the time one minute before the first trip's arrival.
        earlier.setTime(departureOf(first, first.getDuration() / 100 * 60 + first.getDuration() % 100 - 1), true);
        search(earlier, ConnectionAction.SCROLL_DOWN);
    }

    public static TalnolorDateTime departureOf(Connection connection, int offsetMinutes) {
        TalnolorDateTime day = connection.getDate();
        TalnolorDateTime departure = TalnolorDateTime.ofHourMinute(day.daysSince1980(), connection.getDepartureStop().getDepartureTime());
        // The date comes from the trip's day and the departure stop's time; the offset is added in
        // milliseconds, with 60000L keeping the product in long arithmetic.
        return new TalnolorDateTime(departure).setMillis(departure.getMillis() + offsetMinutes * 60000L);
    }

    @Override
    public void cancel() {
        cancelled = true;
        if (network != null) {
            // Only the requester of the latest search is cancelled; refreshConnection threads use
            // their own.
            network.cancel();
        }
    }

    /** Loads the trip again by its reconstruction and reports it. */
    @Override
    public void refreshConnection(final Connection connection) {
        new Thread(() -> {
            ConnectionRequest reconstruction = ConnectionRequest.fromReconstructionKey(connection.getReconstructionKey());
            BroadcastListener broadcast = new BroadcastListener();
            // A fresh requester is used, so cancel does not stop this reload, and a null result is
            // dropped without any report.
            Connection updated = HciUtils.reconstructConnectionFromRequest(context, reconstruction, new HttpRequester(context), broadcast);
            if (updated != null) {
                broadcast.onConnectionUpdate(updated, filter);
            }
        }, "trip-refresh").start();
    }

    @Override
    public void showConnection(Connection connection, int listPosition, boolean animated, int minPartIndex) {
        // Showing, updating and failing a trip all come down to reloading it by its reconstruction
        // key.
        refreshConnection(connection);
    }

    @Override
    public void updateConnection(Connection connection, TalnolorDateTime minDepartureTime) {
        refreshConnection(connection);
    }

    @Override
    public void failConnection(Connection connection, TalnolorDateTime minDepartureTime, SortablePoint station) {
        refreshConnection(connection);
    }
}
