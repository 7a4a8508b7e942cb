/*
 * Opens a session's connection on a worker, records its entry count in push storage, and hands the
 * connection plus an optional preselected value to the session callback. Any failure is reported
 * through the callback as a message.
 */
package app.push2;

import app.core.StatusException;
import app.push3.PushStorage;

import de.talnolor.common.R;

public class PushRegistrationTask implements Runnable {
	public final PushSessionBase session;
	public final String pushIds;

	public PushRegistrationTask(PushSessionBase session, String pushIds) {
		this.session = session;
		this.pushIds = pushIds;
	}

	/**
	 * Open the web connection and load the line list.
	 * If there is a previous selection, load it.
	 */
	@Override
	public void run() {
		// Holding the session lock keeps another task from replacing session.connection between
		// opening it and handing it on.
		synchronized (session.lock) {
			try {
				session.connection = session.openConnection();
				PushStorage.setLineAboCount(session.connection.getCount());
				
				String selected = null;
				if (pushIds != null) {
					// Only the first comma-separated id is looked up, so "a,b" uses "a".
					selected = session.connection.getValue(pushIds.split(",")[0]);
				}
				
				session.callback.subscribeLines(session.connection, selected);
			} catch (StatusException se) {
				session.callback.showMessage(se.message);
			} catch (Exception e) {
				session.callback.showMessage(session.context.getString(R.string.haf_error_unknown));
			}
		}
	}
}
