package app.push2;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.ConfigBase;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.PushSubscription;
import app.push3.PushStorage;
import app.net.http.Cancellable;
import app.net.http.HttpRequester;
import app.net.http.PushUtils;
import app.storage.SharedPrefsStorage;
import app.storage.Storage;
import app.util.AppUtils;

import de.talnolor.app.MainConfig;
import de.talnolor.notification.registration.PushRegistrationHandler;

import helpers.android.prefs.edit.PrefsHelper;

/**
 * Synchronizes the local storage with the server.
 */
public abstract class PushSyncManager {
	/**
	 * The lock is static, so syncs from every instance run one at a time. The due check and the
	 * timestamp write cannot interleave.
	 */
	public static final Object lock = new Object();
	public Context context;
	public Cancellable pushState;

	public abstract void refresh();

	public abstract void register(ProgressListener progress);

	public abstract void unregister(String pushId);

	/**
	 * @param pushState handle to abort request
	 */
	public PushSyncManager(Context context, Cancellable pushState) {
		this.context = context;
		this.pushState = pushState;
	}

	public static boolean isSyncDue(PushSyncManager instance) {
		String timeoutStr = ((SharedPrefsStorage) AppUtils.getProfileByName("pushSyncMap")).preferences.getString("pushSyncLastTimestamp", null);
		// The preference is in seconds and converted to milliseconds. The default of 60 gives
		// 60000.
		int timeout = ConfigBase.instance.preferences.getInt("PUSH_AUTO_SYNC_MIN_TIME", 60) * 1000;
		try {
			// A missing timestamp (null) or one that cannot be parsed throws
			// NumberFormatException, so the sync counts as due.
			Long timestamp = Long.valueOf(timeoutStr);
			// The comparison is strict: exactly one interval after the last sync is not yet due.
			return ((new TalnolorDateTime()).getMillis() - timestamp.longValue()) > timeout;
		} catch (NumberFormatException nfe) {
			return true;
		}
	}

	public static void markSynced(PushSyncManager instance) {
		Storage storage = AppUtils.getProfileByName("pushSyncMap");
		String timestamp = String.valueOf((new TalnolorDateTime()).getMillis());
		PrefsHelper.putString(((SharedPrefsStorage) storage).preferences, "pushSyncLastTimestamp", timestamp);
	}


	/**
	 * Removes every stored push subscription on the server and locally in a new Thread, as when
	 * the user takes back the push agreement. The first failure stops it and is reported.
	 * @param progress Progress listener of the target screen.
	 */
	public final void start(final ProgressListener progress) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (((HttpRequester) pushState).isCancelled()) {
					return;
				}
				try {
					progress.onStart();
					for (String pushId : new java.util.ArrayList<>(PushStorage.getIds(context))) {
						unregister(pushId);
					}
					LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("de.talnolor.notification.NotificationAction.UPDATE_UI"));
					progress.onSuccess();
				} catch (Exception e) {
					progress.onError(e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * Removes a push subscription on the server and from local storage in a new Thread.
	 * @param pushId local id of the subscription.
	 * @param progress Progress listener of the target screen.
	 */
	public final void updatePush(final String pushId, final ProgressListener progress) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (((HttpRequester) pushState).isCancelled()) {
					return;
				}
				try {
					progress.onStart();
		
					// If there is no stored entry, item is null. The NullPointerException reaches
					// onError, and nothing is removed.
					PushSubscription item = PushStorage.load(context, pushId);
					// the registration handler is fetched before the user id lookup
					PushRegistrationHandler.getInstance();
					PushUtils.unsubscribe(context, pushState, PushUtils.getDmUserId(context), pushId, item.getType());
		
					// Local removal happens only after the server unsubscribe succeeds. A failed
					// request keeps the entry.
					PushStorage.removeEntry(context, pushId);
					
					LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("de.talnolor.notification.NotificationAction.UPDATE_UI"));
					
					progress.onSuccess();
				} catch (Exception e) {
					progress.onError(e.getMessage());
				}
			}
		}).start();
	}
	
	/**
	 * Synchronizes the subscriptions in a new Thread, at most once per minimum sync interval.
	 * @param progress notifications about completed request.
	 * @param force synchronize always
	 */
	public final void syncPush(final ProgressListener progress, final boolean force) {
		if (MainConfig.instance.hasPushFlag(Integer.MAX_VALUE)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (PushSyncManager.lock) {
						// The check is made inside the lock, so a second caller sees the fresh
						// timestamp. A skipped sync sends no callback and no broadcast.
						if (!force && !PushSyncManager.isSyncDue(PushSyncManager.this)) {
							return;
						}
						if (((HttpRequester) pushState).isCancelled()) {
						  return;
						}
						try {
							progress.onStart();
							
							refresh();
							
							// The timestamp is written only after refresh succeeds, so a failed
							// sync stays due.
							markSynced(PushSyncManager.this);
							progress.onSuccess();
						} catch (Exception e) {
							progress.onError(e.getMessage());
						}
						
						// The broadcast is sent after both success and failure, so the UI reloads
						// either way.
						LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("de.talnolor.notification.NotificationAction.UPDATE_UI"));
					}
				}
			}).start();
		} else {
			// Without the flag no thread starts, and success is reported at once on the calling
			// thread.
			progress.onSuccess();
		}
	}
}
