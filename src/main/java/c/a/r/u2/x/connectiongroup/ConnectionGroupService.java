/*
 * Acts as a single ConnectionLoader for one group by driving several shared request loaders and
 * merging their output into a ConnectionGroupResults. Each public loader call becomes a group
 * action: startAction sends it to every configured request, and startRequest sends it only to the
 * request that produced the given connection. Dispatched ids go into pendingIds. RequestListener
 * callbacks merge results through selectResult or onRequestFinished and remove ids. Once the set
 * is empty, finishIfDone reports a single finish or error and resets the action to NOP. The
 * dispatch steps run on the main thread through runOnMainThreadAndWait.
 */
package c.a.r.u2.x.connectiongroup;

import android.util.Log;

import app.common.AppUtils;
import app.push.subscription.Connection;
import app.push.subscription.ConnectionList;
import app.push.subscription.SortablePoint;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.ScoreGroupSource;
import app.push.subscription.SortedConnections;
import app.events.request.RequestError;
import app.connection.EmptyConnectionListener;
import app.connection.ConnectionListener.ConnectionAction;
import app.connection.ConnectionLoader;

import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.data.request.connection.groups.ConnectionGroupConfiguration;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class ConnectionGroupService extends ConnectionLoader {

	/**
	 * Arguments for single-request actions: REFRESH_SINGLE reads connection and calendar, and
	 * PARTIAL_SEARCH reads connection, index, forward and count.
	 */
	public static class ConnectionRequestParams {
		public Connection connection;
	    public TalnolorDateTime calendar;

	    public int index;
	    public boolean forward;
	    public int count;
	}

	public final ConnectionGroupConfiguration config;
	public final TalnolorDataTypes.ConnectionSortType sortType;
	/**
	 * Null until a first valid result is stored; isEnabled, restart and the paging methods depend
	 * on it.
	 */
	public ConnectionGroupResults result;
	/**
	 * Status reported at the end of an action: an error makes finishIfDone call onError, a
	 * non-empty result sets a NONE status, and onRequestFinished fills it only while it is null.
	 */
	public RequestError pendingStatus;
	/**
	 * Own copy of the map given to the constructor, so it holds every loader passed in, not only
	 * this group's configured ones.
	 */
	public Map<String, RequestLoader> requests = new HashMap<String, RequestLoader>();
	/**
	 * Request ids the current action still waits for; finishIfDone reports only once this is
	 * empty.
	 */
	public Set<String> pendingIds = new HashSet<>();

    public String lastRequestId;	// request used by startRequest when the connection has no known request

	/**
	 * Per configured request id, whether it has finished since the last resetFinished.
	 */
	public Map<String, Boolean> finished = new HashMap<String, Boolean>();

	/**
	 * Current group action; NOP means idle, and cancelAll does nothing then.
	 */
	public ConnectionAction action = ConnectionAction.NOP;

	public BroadcastListener listener = new BroadcastListener() {};

	public ConnectionGroupService(ConnectionGroupConfiguration config, TalnolorDataTypes.ConnectionSortType sortType,
			Map<String, RequestLoader> requests) {
		this.config = config;
		// the sortType param is prioritized over the initial sortMode of the config
		if (sortType != null) {
			this.sortType = sortType;
		} else {
			if (config.getInitialSortMode() != null) {
				this.sortType = config.getInitialSortMode().getType();
			} else {
				this.sortType = TalnolorDataTypes.ConnectionSortType.TIME_AUTO;
			}
		}

		this.requests = new HashMap<>(requests);
		for (String id : this.requests.keySet()) {
			RequestLoader request = this.requests.get(id);
			// Every loader in the map, configured for this group or not, gets a listener tagged
			// with its id; onRequestFinished ignores ids outside the configuration.
			request.addListener(new RequestListener(id));
		}

		resetFinished();
	}

	public final void resetFinished() {
		for (String id : config.getRequestIds()) {
			finished.put(id, false);
		}
	}

	/**
	 * The finished flags are reset before the main-thread block, ahead of storing the new action.
	 */
	public final void startAction(ConnectionAction action) {
		resetFinished();
		final Iterable<String> ids = config.getRequestIds();
		AppUtils.runOnMainThreadAndWait(() -> {
			final String key = config.getId() + ": start " + action;

			ConnectionGroupService.this.action = action;
			listener.onActionCancelled(action);
			// Runs after the new action is stored, so it acts only when the new action is SEARCH.
			removeRequests(ids);
			pendingStatus = null;
			LinkedList<String> pendingRequests = new LinkedList<String>();
			for (String id : ids) {
				if (!requests.containsKey(id))
					continue;
				// All ids enter pendingIds before any dispatch, because dispatchRequest ignores
				// ids not in the set and a loader that reports back at once must not empty the set
				// and end the action early.
				pendingRequests.add(id);
                pendingIds.add(id);
			}

			for (String id : pendingRequests)
				dispatchRequest(id, null);

			// Ends the action at once when every dispatch was served from held results or dropped;
			// otherwise later loader callbacks end it.
			finishIfDone();
		});
	}

	public final void startRequest(ConnectionAction action, ConnectionRequestParams params) {
		// result must be non-null here; an unknown connection falls back to the request used last
		// time, and if none was ever known, nothing starts.
		String key = result.getKey(params.connection);
		if (key != null)
			this.lastRequestId = key;
		if (this.lastRequestId != null) {
			// Same steps as startAction, but for one id and with the params passed on, and without
			// resetting the finished flags.
			final Iterable<String> ids = Collections.singletonList(this.lastRequestId);
			AppUtils.runOnMainThreadAndWait(() -> {
				final String startKey = config.getId() + ": start " + action;

				ConnectionGroupService.this.action = action;
				listener.onActionCancelled(action);
				removeRequests(ids);
				pendingStatus = null;
				LinkedList<String> pendingRequests = new LinkedList<String>();
				for (String id : ids) {
					if (!requests.containsKey(id))
						continue;
					pendingRequests.add(id);
					pendingIds.add(id);
				}

				for (String id : pendingRequests)
					dispatchRequest(id, params);

				finishIfDone();
			});
		}
	}

	@Override
	public void cancelAll() {
		// Only the group's state is reset; the loaders themselves are not cancelled from here.
		AppUtils.runOnMainThreadAndWait(()-> {
			if (action == ConnectionAction.NOP)
				return;

			final String key = config.getId() + ": Cancel " + action;

			action = ConnectionAction.NOP;

			resetFinished();
			pendingIds.clear();
			listener.onCancelled();
		});
	}

	@Override
	public boolean isEnabled() {
		return result != null;
	}

	@Override
	public void restart() {
		if (result != null) {
			startAction(ConnectionAction.REFRESH_ALL);
		}
	}

	@Override
	public RequestError buildError() {
		return null;
	}

	@Override
	public void refreshConnection(Connection conn) {
		updateConnection(conn, null);
	}

	@Override
	public void updateConnection(Connection conn, TalnolorDateTime calendar) {
		ConnectionRequestParams params = new ConnectionRequestParams();
		params.connection = conn;
		params.calendar = calendar;
		startRequest(ConnectionAction.REFRESH_SINGLE, params);
	}

	@Override
	public void failConnection(Connection con, TalnolorDateTime date, SortablePoint dataView) {
		String logString = "refreshConnection(Connection, MyCalendar, SortablePoint) not yet implemented for this "
				+ "ConnectionRequestService-implementation! Instead executing refreshConnection(Connection, MyCalendar).";
		Log.e("NotYetImplemented", logString);
		// The date and dataView are ignored; the connection is refreshed as in refreshConnection.
		updateConnection(con, null);
	}

	@Override
	public void loadEarlier() {
		// On the merged results, isEmpty is the earlier-data flag, not an emptiness check;
		// loadLater uses isSorted the same way for later data.
		if (config.isScrollable() && result != null && result.isEmpty()) {
			startAction(ConnectionAction.SCROLL_DOWN);
		}
	}

	@Override
	public void loadLater() {
		if (config.isScrollable() && result != null && result.isSorted()) {
			startAction(ConnectionAction.SCROLL_UP);
		}
	}


	@Override
	public void refreshAll() {
		startAction(ConnectionAction.SEARCH);
	}

	@Override
	public void cancel() {
		// SEARCH_FIRST starts only while the results have no firstConnection; notifyUpdated does
		// the same with lastConnection and SEARCH_LAST.
		if (result != null && result.firstConnection == null) {
			startAction(ConnectionAction.SEARCH_FIRST);
		}
	}

	@Override
	public void notifyUpdated() {
		if (result != null && result.lastConnection == null) {
			startAction(ConnectionAction.SEARCH_LAST);
		}
	}

	@Override
	public void showConnection(Connection conn, int index, boolean forward, int count) {
		ConnectionRequestParams params = new ConnectionRequestParams();
		params.connection = conn;
		params.index = index;
		params.forward = forward;
		params.count = count;

		startRequest(ConnectionAction.PARTIAL_SEARCH, params);
	}

	/**
	 * Merges a list that a loader has just produced, or already held, into the group's results, if
	 * that list is usable for this group.
	 */
	public final void selectResult(ConnectionAction action, String id, ConnectionList result) {
		ConnectionGroupResults cgr = getOrCreateResult(result);

		boolean compatible = cgr.config.getRequestIds().contains(id);

		boolean valid = true;
		// A list with a first or last connection from a request of this group is usable as it is.
		// Otherwise an empty list is rejected. A non-empty list is accepted only if its score
		// group for this group has items, or, when it has no such group, if the request belongs to
		// the group. Example: three connections from a request outside the group, with no matching
		// group, are rejected.
		if ((result.getLast() == null && result.getFirst() == null) || !compatible) {
			if (result.getCount() == 0) {
				valid = false;
			} else {
				ScoreGroupSource scores = cgr.findMatchingGroup(result);
				if (scores != null) {
					// usable only if one of the matching groups has connections
					compatible = false;
					for (SortedConnections scongroup : scores.getGroups()) {
						if (scongroup.getItems().iterator().hasNext()) {
							compatible = true;
							break;
						}
					}
				}
				valid = compatible;
			}
		}

		if (!valid) {
			// A rejected list counts as that request ending with an empty-result error.
			onRequestFinished(id, new RequestError(RequestError.ErrorCode.TRIPSEARCH_EMPTY_RESULT, null));
			return;
		}

		// selectResult and onRequestFinished are the only places that store the results object,
		// and storing it is what enables the group.
		this.result = cgr;
		countResults();

		this.result.putResult(id, result);
		// Reads the incoming list's count, not the merged one; a non-empty list replaces any
		// earlier status, including an error from another request.
		if (result.getCount() > 0)
			pendingStatus = new RequestError(RequestError.ErrorCode.NONE, null);

		countResults();
		config.getId();
		result.getCount();
		// Listeners receive the merged results, not the request's own list.
		listener.onActionStarted(action, this.result);
	}

	public final void finishIfDone() {
		// Nothing is reported while any request is still pending.
		if (!pendingIds.isEmpty()) {
			config.getId();
			pendingIds.size();
			return;
		}

		final String key = config.getId() + ": finish " + action;

		if (pendingStatus != null && pendingStatus.hasError())
			listener.onError(pendingStatus);
		else
			listener.onActionFinished(action);
		// Back to idle, so cancelAll does nothing until a new action starts.
		action = ConnectionAction.NOP;
	}

	public final void dispatchRequest(String id, ConnectionRequestParams params) {
		// Ids that are not pending are skipped; startAction and startRequest add them first.
		if (id == null) return;

        if (!pendingIds.contains(id))
			return;

		RequestLoader request = requests.get(id);

		ConnectionAction action = this.action;
		// reuse the results the request has already loaded where they suffice
		boolean skip = false;
		// Held results are reused only when the loader has a list with no query: SEARCH always
		// reuses it, SEARCH_FIRST does when the list has a last connection, and SEARCH_LAST does
		// when it has a first one; every other action asks the loader.
		if (request.filter != null && request.filter.getQuery() == null) {
			switch (action) {
				case REFRESH_ALL: break;
				case REFRESH_SINGLE: break;
				case SEARCH:
					skip = true;
					break;
				case SEARCH_FIRST:
					skip = request.filter.getLast() != null;
					break;
				case SEARCH_LAST:
					skip = request.filter.getFirst() != null;
					break;
				case SCROLL_DOWN:
					break;
				case SCROLL_UP:
					break;
				case PARTIAL_SEARCH:
					break;
				case NOP: break;
				default: break;
			}
		}

		if (skip) {
			config.getId();
			// The reused list goes through the same check and merge as a fresh one; the id then
			// leaves the pending set without a finish call, and the caller's finishIfDone covers
			// that.
			selectResult(action, id, request.filter);
            pendingIds.remove(id);
		} else if (request.getState() == ConnectionAction.NOP) {
			config.getId();
			switch (action) {
			case REFRESH_ALL:
				request.restart();
				break;
			case REFRESH_SINGLE:
				request.updateConnection(params.connection, params.calendar);
				break;
			case SEARCH:
				request.refreshAll();
				break;
			case SEARCH_FIRST:
				request.cancel();
				break;
			case SEARCH_LAST:
				request.notifyUpdated();
				break;
			case PARTIAL_SEARCH:
				request.showConnection(params.connection, params.index, params.forward, params.count);
				break;
			case SCROLL_DOWN:
				request.loadEarlier();
				break;
			case SCROLL_UP:
				request.loadLater();
				break;
			case NOP:
			default:
				break;
			}
		} else if (isActionCompatible(request.getState(), action)) {
			config.getId();
		} else {
            // A loader busy with an incompatible action is dropped, so the group does not wait for
            // it.
            pendingIds.remove(id);
		}
    }

	/**
	 * Merged count plus one for each boundary connection present: five connections with both
	 * boundaries set give seven.
	 */
	public final int countResults() {
		int valid = result.getCount();
		if (result.firstConnection != null)
			valid++;
		if (result.lastConnection != null)
			valid++;

		return valid;
	}

	public final ConnectionGroupResults getOrCreateResult(ConnectionList result) {
		// An existing results object is returned as is; a new one is only returned here, and the
		// callers store it.
		ConnectionGroupResults cgr = this.result;
		if (cgr == null) {
			// Takes its request from the list's sorting info; timeSorted depends on the version
			// number AppUtils reports.
			cgr = new ConnectionGroupResults(result.getSortingInfo(), config, sortType,
					AppUtils.getHciVersionNumber() >= 1.21);
		}
		return cgr;
	}

	public final void onRequestFinished(String id, RequestError error) {
		// Ids outside the configuration are ignored.
		if (!config.getRequestIds().contains(id))
			return;
		if (finished.containsKey(id)) {
			finished.put(id, true);
		}
		// done is true only when every configured request has finished since the last reset.
		boolean done = true;
		for (Boolean f : finished.values()) {
			if (f == null || !f) {
				done = false;
				break;
			}
		}

		RequestLoader request = requests.get(id);
		// The result is applied only once all requests are done or while the loader is still on an
		// action compatible with the group's; otherwise the id stays pending.
		if (done || isActionCompatible(request.getState(), action)) {
			config.getId();

			// Whatever list the loader holds is merged without the checks selectResult applies.
			ConnectionList result = request.filter;

			if (result != null) {
				this.result = getOrCreateResult(result);
				this.result.putResult(id, result);
			}

			// Only the first status reported is kept.
			if (pendingStatus == null)
				pendingStatus = error;

			final String key = config.getId() + ": request " + id + " finished for action " + action;
			pendingIds.remove(id);
			finishIfDone();
		}
	}

	public final void removeRequests(Iterable<String> ids) {
		// Acts only on a SEARCH that has merged connections: the named requests' old lists are
		// dropped before they reload, and listeners get the remaining connections if any are left.
		if (action != ConnectionAction.SEARCH || result == null || result.getCount() == 0)
			return;

		for (String id : ids)
			result.resultsByRequest.remove(id);

		result.rebuildConnections();

		if (result.getCount() > 0) {
			config.getId();
			result.getCount();
			listener.onActionStarted(action, result);
		}
	}

	/**
	 * Equal actions match, and SEARCH and REFRESH_ALL match each other in either order; for
	 * example SCROLL_UP against SCROLL_DOWN gives false.
	 */
	public final boolean isActionCompatible(ConnectionAction storedAction, ConnectionAction newAction) {
		if (storedAction == newAction)
			return true;

		switch (storedAction) {
			case SEARCH:
				return newAction == ConnectionAction.REFRESH_ALL;
			case REFRESH_ALL:
				return newAction == ConnectionAction.SEARCH;
			default:
				return false;
		}
	}

	/*
	 * Receives the callbacks of a single request loader and passes them on to this group.
	 */
	public class RequestListener extends EmptyConnectionListener {
		public final String requestId;

		public RequestListener(String id) {
			this.requestId = id;
		}

		@Override
		public void onActionStarted(ConnectionAction action, ConnectionList filter) {
			// A started loader's list is checked and merged right away, so the results grow while
			// the action runs.
			selectResult(action, requestId, filter);
		}

		@Override
		public void onActionFinished(ConnectionAction action)
		{
			// Unlike the other callbacks, this one compares the action the loader reports, not its
			// state, and it does not merge the loader's list.
			if (finished.containsKey(requestId)) {
				finished.put(requestId, true);
			}

			if (ConnectionGroupService.this.isActionCompatible(action, ConnectionGroupService.this.action)) {
				final String key = config.getId() + ": request " + requestId + " finished for action " + action;
				pendingIds.remove(requestId);
				finishIfDone();
			}
		}

		@Override
		public void onError(RequestError error) {
			onRequestFinished(requestId, error);
		}

		@Override
		public void onConnectionUpdate(Connection update, ConnectionList parent) {
			// The loader's state is compared with the group action; result.contains also rebuilds
			// the merged list when it finds the update.
			ConnectionAction loaderState = requests.get(requestId).getState();
			boolean valid = isActionCompatible(loaderState, action);
			boolean updateGui = result == null ? false : result.contains(update);
			// A known connection goes out with the merged results; an unknown one goes out with no
			// list, and only while the loader's action matches.
			if (result != null)
				if (updateGui) {
					config.getId();
					update.getChecksum();
					listener.onConnectionUpdate(update, result);
				} else if (valid) {
					config.getId();
					update.getChecksum();
					listener.onConnectionUpdate(update, null);
				}
			// A compatible update also counts as this request finishing.
			if (valid) {
				final String key = config.getId() + ": request " + requestId + " finished for action " + action;
				pendingIds.remove(requestId);
				finishIfDone();
			}
		}

		@Override
		public void onCancelled() {
			ConnectionAction loaderState = requests.get(requestId).getState();
			// Only the cancel of the last pending request reaches the listener, and unlike
			// finishIfDone this leaves the action as it is.
			if (isActionCompatible(loaderState, action)) {
				config.getId();
				pendingIds.remove(requestId);
				if (pendingIds.isEmpty())
					listener.onCancelled();
			}
		}
	}
}
