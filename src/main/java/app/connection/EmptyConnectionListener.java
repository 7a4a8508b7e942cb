/*
 * No-op implementation of every ConnectionListener and ConnectionCallback method, so a subclass
 * can override only the callbacks it cares about and ignore the remaining connection updates,
 * data, errors and action events.
 */
package app.connection;

import app.push.subscription.Connection;
import app.push.subscription.ConnectionList;
import app.events.request.RequestError;

public class EmptyConnectionListener implements ConnectionListener {
	@Override
	public void onConnectionUpdate(Connection connection, ConnectionList filter) {
	}

	@Override
	public void onFinished() {
	}

	@Override
	public void onData(byte[] data) {

	}

	@Override
	public void onCancelled() {

	}

	@Override
	public void onError(RequestError errorCode) {
	}

	@Override
	public void onActionFinished(ConnectionAction action) {
	}

	@Override
	public void onActionCancelled(ConnectionAction action) {
	}

	@Override
	public void onActionStarted(ConnectionAction action, ConnectionList filter) {
	}
}
