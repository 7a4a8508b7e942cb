/*
 * Callback contract for connection loading: besides the request callbacks it inherits, it reports
 * each updated connection with its filter, and the start, finish or cancellation of a loading
 * action tagged with a ConnectionAction value.
 */
package app.connection;

import app.push.subscription.Connection;
import app.push.subscription.ConnectionList;
import app.events.request.ConnectionCallback;

/**
 * Listener that receives connection updates and the progress of connection actions.
 */
public interface ConnectionListener extends ConnectionCallback {
	void onConnectionUpdate(Connection connection, ConnectionList filter);
	void onActionFinished(ConnectionAction action);
	void onActionCancelled(ConnectionAction action);
	void onActionStarted(ConnectionAction action, ConnectionList filter);

	enum ConnectionAction {
		SEARCH, REFRESH_ALL, REFRESH_SINGLE, SCROLL_UP, SCROLL_DOWN, SEARCH_FIRST, SEARCH_LAST,
		PARTIAL_SEARCH,
		NOP
	}
}
