/*
 * Abstract loader of connection lists that keeps a registry of ConnectionListeners and leaves
 * searching, paging and refreshing to subclasses. Its inner BroadcastListener forwards every
 * callback to all registered listeners, holding the loader's lock and only while isActive() is
 * true. ActionStep builds on that to announce one action as started, then finished, then to call
 * onFinished, passing the shared filter field. Its subclasses only fix which ConnectionAction is
 * announced.
 */
package app.connection;

import app.push.subscription.Connection;
import app.push.subscription.ConnectionList;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.SortablePoint;
import app.events.request.ListenerRegistry;

/**
 * An object that can load earlier or later connections.
 */
public abstract class ConnectionLoader extends ListenerRegistry<ConnectionListener> {
	public boolean isEnabled() {
		return true;
	}
	public abstract void restart();
	public abstract void refreshConnection(Connection c);
	public abstract void loadEarlier();
	public abstract void loadLater();
	public abstract void refreshAll();
	public abstract void cancel();
	public abstract void notifyUpdated();
	public abstract void showConnection(Connection c, int listPosition, boolean animated, int minPartIndex);
	public abstract void updateConnection(Connection c, TalnolorDateTime minDepartureTime);
	public abstract void failConnection(Connection c, TalnolorDateTime minDepartureTime, SortablePoint station);

	@Override
	public void cancelAll() {
		cancel();
	}

	/**
	 * Current list filter; ActionStep.execute reads it at call time and hands it to
	 * onActionStarted.
	 */
	public ConnectionList filter;

	public class ActionStep extends BroadcastListener {
		public final ConnectionAction action;

		/**
		 * Without an explicit action the step announces SEARCH.
		 */
		public ActionStep() {
			this.action = ConnectionAction.SEARCH;
		}

		public ActionStep(ConnectionAction action) {
			this.action = action;
		}

		/**
		 * The order is fixed: started, finished, then onFinished. Each call goes through the
		 * broadcasting methods, so nothing reaches listeners while the forwarder is not active.
		 */
		public void execute() {
			onActionStarted(action, filter);
			onActionFinished(action);
			onFinished();
		}
	}

	public class SearchAction extends ActionStep {
		/**
		 * true gives SEARCH_FIRST, false gives SEARCH_LAST.
		 */
		public SearchAction(boolean first) {
			super(first ? ConnectionAction.SEARCH_FIRST : ConnectionAction.SEARCH_LAST);
		}
	}

	/** Scrolling up/down */
	public class ScrollAction extends ActionStep {
		public ScrollAction(boolean down) {
			super(down ? ConnectionAction.SCROLL_DOWN : ConnectionAction.SCROLL_UP);
		}
	}

	/** Update of a single connection */
	public class RefreshSingleAction extends ActionStep {
		public RefreshSingleAction() {
			super(ConnectionAction.REFRESH_SINGLE);
		}
	}

	public class PartialSearchAction extends ActionStep {
		public PartialSearchAction() {
			super(ConnectionAction.PARTIAL_SEARCH);
		}
	}


	public class BroadcastListener extends ListenerRegistry<ConnectionListener>.ForwardingListener implements ConnectionListener {
		@Override
		public void onConnectionUpdate(Connection connection, ConnectionList filter) {
			// Every forwarding method locks the outer loader, so the four broadcasts are
			// serialized with each other and with any other code synchronized on that loader.
			synchronized(ConnectionLoader.this) {
				if (isActive()) {
					for(ConnectionListener l : ConnectionLoader.this.listeners) {
						l.onConnectionUpdate(connection, filter);
					}
				}
			}
		}

		@Override
		public void onActionFinished(ConnectionAction action) {
			synchronized(ConnectionLoader.this) {
				if (isActive()) {
					for(ConnectionListener l : ConnectionLoader.this.listeners) {
						l.onActionFinished(action);
					}
				}
			}
		}

		@Override
		public void onActionCancelled(ConnectionAction action) {
			synchronized(ConnectionLoader.this) {
				if (isActive()) {
					for(ConnectionListener l : ConnectionLoader.this.listeners) {
						l.onActionCancelled(action);
					}
				}
			}
		}

		@Override
		public void onActionStarted(ConnectionAction action, ConnectionList filter) {
			synchronized(ConnectionLoader.this) {
				if (isActive()) {
					for(ConnectionListener l : ConnectionLoader.this.listeners) {
						l.onActionStarted(action, filter);
					}
				}
			}
		}
	}
}
