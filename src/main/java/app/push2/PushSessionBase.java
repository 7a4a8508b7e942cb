package app.push2;

import android.content.Context;

import app.push.subscription.StringService;

public abstract class PushSessionBase {
	/**
	 * Guards connection; PushRegistrationTask holds it while it opens and reads the connection.
	 */
	public final Object lock = new Object();
	public final Context context;
	/**
	 * PushRegistrationTask casts this to PushLineCallback, so sessions used for registration need
	 * such a callback.
	 */
	public final Callback callback;
	public StringService connection;

	/**
	 * Callback interface for notifying about session state progress.
	 */
	public interface Callback {
		void setPushActive(String id);

		void setPushInactive(String id);

		void showMessage(String message);

		void subscribeLines(StringService subscribedServices, String routeToShow);
	}

	/**
	 * Opens the web service connection.
	 */
	public abstract StringService openConnection() throws app.core.StatusException;

	/**
	 * Updates a single connection entry.
	 */
	public abstract int updateEntry(String value, String label);

	/**
	 * Deletes a single connection entry.
	 */
	public abstract int deleteEntry(String value);

	/**
	 * Creates a new push session keeping the context and the callback.
	 */
	public PushSessionBase(Context context, Callback callback) {
		this.context = context;
		this.callback = callback;
	}
}
