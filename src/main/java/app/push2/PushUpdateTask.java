/*
 * Resubscribes push subscriptions on the server and stores each one under the id that the
 * subscribe call returns. start4 fills the items array and the listener, then runs this task on a
 * new thread. run walks the items in order, stops at the first failure, and maps the exception
 * type to a message for the listener.
 */
package app.push2;

import android.content.Context;

import app.events.request.RequestException;
import app.core.StatusException;
import app.push.subscription.PushSubscription;
import app.push3.PushStorage;
import app.net.http.Cancellable;
import app.net.http.HttpRequester;
import app.net.http.PushUtils;
import app.util.AppUtils;

import de.talnolor.android.R;

import org.json.JSONException;

/**
 * Updates already subscribed connections.
 */
public class PushUpdateTask implements Runnable {
	public final Cancellable pushState;
	public Context context;
	public PushSubscription[] items;
	public ProgressListener progress;

	public PushUpdateTask(Context context, Cancellable pushState) {
		this.context = context;
		this.pushState = pushState;
	}

	/**
	 * always update subscriptions with newer version of push ids.
	 */
	public final void syncItem(PushSubscription item) throws Exception {
	  // disabled before subscribing again
    if (item.getId() != null) {
      // Only items that already have an id are switched off before being subscribed again.
      item.setEnabled(false);
    }
		String pushId = PushUtils.subscribe(context, pushState, item);
		// The item is keyed by the returned pushId, which is not checked against the item's
		// earlier id.
		PushStorage.save(context, pushId, item);
	}

	/**
	 * Updates the subscription in a new thread.
	 * @param item Subscription to update.
	 * @param progress Progress listener, notified about completion.
	 */
	public void start4(PushSubscription item, ProgressListener progress) {
		// Wraps the single item so that run's loop handles it like a batch. Both fields are set
		// before the thread starts.
		this.items = new PushSubscription[]{item};
		this.progress = progress;
		new Thread(this).start();
	}

	/**
	 * @see #start4(PushSubscription, ProgressListener)
	 */
	@Override
	public void run() {
    // When the handle is cancelled, the method returns before onStart, so the listener gets no
    // callback at all.
    if (((HttpRequester) pushState).isCancelled()) {
      return;
    }
		progress.onStart();
		try {
			// Items saved before a failing one stay saved, and the remaining items are skipped.
			for (int i=0; i < items.length; i++) {
				syncItem(items[i]);
			}
		} catch (StatusException se) {
			progress.onError(se.message);
			return;
		} catch (RequestException e) {
			progress.onError(AppUtils.getErrorMessage(context, e));
			return;
		} catch (JSONException je) {
			progress.onError(context.getString(R.string.haf_error_push_parse));
			return;
		} catch (Exception e) {
			progress.onError(context.getString(de.talnolor.common.R.string.haf_error_push_unknown));
			return;
		}
		progress.onSuccess();
	}
}
