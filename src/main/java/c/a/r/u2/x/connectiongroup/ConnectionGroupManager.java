/*
 * Builds one RequestLoader per configured request and then one ConnectionGroupService per
 * configured group, and hands every group the full id-to-loader map, so several groups can draw on
 * the same loaders. Each loader also gets two callbacks from this class. One keeps the latest
 * result list per request id. The other tracks which requests are running, tells the registered
 * listeners to pause when the first one starts and to continue when the last one ends. cancelAll
 * reaches the loaders directly, not the groups.
 */
package c.a.r.u2.x.connectiongroup;

import android.content.Context;

import app.events.request.ConnectionCallback;
import app.events.request.ListenerRegistry;
import app.events.request.RequestError;
import app.connection.EmptyConnectionListener;
import app.connection.ConnectionListener.ConnectionAction;
import app.connection.ConnectionLoader;
import app.connection.ConnectionRequest;
import app.push.subscription.Connection;
import app.push.subscription.ConnectionList;

import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.data.request.connection.groups.ConnectionGroupConfiguration;
import de.talnolor.data.request.connection.groups.ConnectionGroupConfigurations;
import de.talnolor.data.request.connection.groups.RequestConfiguration;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ConnectionGroupManager extends ListenerRegistry<ConnectionGroupManager.ConnectionGroupListener> {

	/**
	 * Loaders keyed by request id; this is also the map each group copies in its constructor.
	 */
	public final Map<String, RequestLoader> requestsById = new HashMap<>();

    public final Map<String, ConnectionGroupService> groupsById = new HashMap<>();

    public final ConnectionGroupConfigurations configurations;

	/**
	 * Ids of the requests whose configuration has the autosend flag set.
	 */
	public final Set<String> autoSendIds = new HashSet<>();
	public final PendingTracker pendingTracker = new PendingTracker();
	public final ResultCache cache = new ResultCache();

	public ConnectionGroupManager(Context context, ConnectionRequest request, ConnectionGroupConfigurations cfg, TalnolorDataTypes.ConnectionSortType sortType) {
		this.configurations = cfg;
		// All loaders must exist before the groups are built below, because each group copies
		// requestsById when it is constructed and would not see later additions.
		for (RequestConfiguration cfgRequest : cfg.getRequests()) {
			RequestLoader requestLoader = new RequestLoader(context, request, cfgRequest);
			requestsById.put(cfgRequest.getId(), requestLoader);
			// Both callbacks are inner-class instances tagged with this request id, writing into
			// pendingTracker's set and cache.entries; a duplicate id in the configuration leaves
			// only the last loader in requestsById.
			requestLoader.addListener(pendingTracker.new PendingCallback(cfgRequest.getId()));
			requestLoader.addListener(cache.new CacheCallback(cfgRequest.getId()));
			if (cfgRequest.isAutosend())
				autoSendIds.add(cfgRequest.getId());
		}
		for (ConnectionGroupConfiguration scg : this.configurations.getGroups()) {
			groupsById.put(scg.getId(), new ConnectionGroupService(scg, sortType, requestsById));
		}
	}

	/**
	 * Static helper that only forwards the group configuration to the given listener's
	 * onGroupAdded.
	 */
	public static void notifyGroupAdded(ConnectionGroupManager.ConnectionGroupListener gui, ConnectionGroupConfiguration cgc) {
		gui.onGroupAdded(cgc);
	}

	@Override
	public void cancelAll() {
		// Cancels every loader; the groups' own pending state is not touched here.
		for (ConnectionLoader requestLoader : requestsById.values()) {
			requestLoader.cancelAll();
		}
	}

	@Override
	public RequestError buildError() {
		return null;
	}

	/**
	 * onPause and onContinue come from PendingTracker as the set of running requests goes from
	 * empty to non-empty and back to empty.
	 */
	public interface ConnectionGroupListener extends ConnectionCallback {
		void onGroupAdded(ConnectionGroupConfiguration config);
		void onPause();
		void onContinue();
	}

	/** The latest result list of each request loader, by request id, shared by all groups. */
	public static class ResultCache {
		public final Map<String, ConnectionList> entries = new HashMap<>();

		public class CacheCallback extends EmptyConnectionListener {
			public final String requestId;

			public CacheCallback(String requestId) {
				this.requestId = requestId;
			}

			@Override
			public void onActionStarted(ConnectionAction action, ConnectionList list) {
				put(list);
			}

			@Override
			public void onConnectionUpdate(Connection connection, ConnectionList list) {
				put(list);
			}

			/**
			 * Null lists are dropped, so a callback without a list keeps the previous entry;
			 * writes lock on the ResultCache instance, so a reader wanting a consistent view must
			 * hold the same monitor.
			 */
			private void put(ConnectionList list) {
				if (list != null) {
					synchronized (ResultCache.this) {
						entries.put(requestId, list);
					}
				}
			}
		}
	}

	/**
	 * Tracks running requests as a set of ids across all loaders of this manager.
	 */
	public class PendingTracker {
		public final Set<String> pendingIds = new HashSet<>();

		/**
		 * Called on every cancel, error, finished action and cancelled action; onContinue goes to
		 * every listener whenever the set is empty after the removal.
		 */
		public void removePending(String id)
		{
			// Same monitor as the block in onActionStarted, so a start and an end cannot
			// interleave between the isEmpty check and the listener calls.
			synchronized (this) {
				pendingIds.remove(id);
                if (pendingIds.isEmpty())
					for (ConnectionGroupListener listener : listeners)
						listener.onContinue();
			}
		}

		public class PendingCallback extends EmptyConnectionListener {
			public final String requestId;

			public PendingCallback(String requestId) {
				this.requestId = requestId;
			}

			@Override
			public void onCancelled() {
				removePending(requestId);
			}

			@Override
			public void onError(RequestError error) {
				removePending(requestId);
			}

			@Override
			public void onActionFinished(ConnectionAction action) {
				removePending(requestId);
			}

			@Override
			public void onActionCancelled(ConnectionAction action) {
				removePending(requestId);
			}

			@Override
			public void onActionStarted(ConnectionAction action, ConnectionList list) {

				// onActionStarted marks a request as started. onLoadingStarted fires only on the
				// move from no pending request to one. This uses the same lock as removePending.
				synchronized (PendingTracker.this) {
					if (pendingIds.isEmpty())
						for (ConnectionGroupListener listener : listeners)
							listener.onPause();

					// Because this is a set, a request that starts twice is counted once, and its
					// first end callback already removes it.
					pendingIds.add(this.requestId);
                }
			}
		}
	}
}
