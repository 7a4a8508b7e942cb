/*
 * Runs one unregister call of a sync manager for a push id, reports start, success or error to the
 * listener, and then broadcasts a UI update.
 */
package app.push2;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.net.http.HttpRequester;

public class PushUnregisterTask implements Runnable {
	public final PushSyncManager syncManager;
	public final ProgressListener progress;
	public final String pushId;

	public PushUnregisterTask(PushSyncManager syncManager, ProgressListener progress, String pushId) {
		this.syncManager = syncManager;
		this.progress = progress;
		this.pushId = pushId;
	}

	@Override
	public void run() {
    // When the handle is cancelled, the method returns with no listener calls and no broadcast.
    if (((HttpRequester) syncManager.pushState).isCancelled()) {
      return;
    }
		try {
			progress.onStart();
			syncManager.unregister(pushId);
			progress.onSuccess();
		} catch (Exception e) {
			progress.onError(e.getMessage());
		}
		// Sent after both success and failure, so the screen refreshes either way.
		LocalBroadcastManager.getInstance(syncManager.context).sendBroadcast(new Intent("de.talnolor.notification.NotificationAction.UPDATE_UI"));
	}
}
