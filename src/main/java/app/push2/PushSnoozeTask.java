package app.push2;

import android.content.Context;

import app.core.AppConfig;
import app.events.request.RequestException;
import app.core.StatusException;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.PushSubscription;
import app.push3.PushStorage;
import app.net.http.Cancellable;
import app.net.http.HttpRequester;
import app.net.http.PushUtils;
import app.common.AppUtils;

import de.talnolor.android.R;
import de.talnolor.notification.registration.PushRegistrationHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the subscription to sleep for 12 hours or until the next day.
 * First sends a request to the server, then updates local storage on success.
 */
public class PushSnoozeTask implements Runnable {
	public Context context;
	public final Cancellable pushState;
	public ProgressListener progress;

	public String pushId = "";

	/**
	 * Whether to sleep until the end of today.
	 */
	public boolean snoozeToday = false;

	public boolean silent = false;

	public PushSnoozeTask(Context context, Cancellable pushState) {
		this.context = context;
		this.pushState = pushState;
	}

	/**
	 * Updates local storage with a new sleep interval.
	 */
	public final void snooze() throws Exception {
		PushSubscription push = PushStorage.load(context, pushId);
		TalnolorDateTime until = null;
		if (push != null) {
			if (snoozeToday) {
        // A server-side snooze needs an HCI version of at least 1.21 and the config flag. The
        // pause end is then read back from the server, which run has already updated.
        if (AppUtils.getHciVersionNumber() >= 1.21 && AppConfig.instance.isServerSnoozeEnabled()) {
          List<String> pushIds = new ArrayList<>();
          pushIds.add(pushId);
          // the registration handler is fetched before the user id lookup
          PushRegistrationHandler.getInstance();
          List<PushSubscription> items = PushUtils.loadSubscriptionDetails(context, PushUtils.getDmUserId(context), pushIds).sections;
          if (items.size() > 0 && items.get(0) != null && items.get(0).getPause() != null) {
            until = items.get(0).getPause();
          } else {
            // Without a server pause end nothing is saved, and run reports this message.
            throw new StatusException(-6, context.getString(R.string.haf_error_push_snooze_today_failed));
          }
        } else {
          // Falls back to twelve hours after the snooze start, counted in minutes. A start at
          // minute 480 gives 1200.
          until = new TalnolorDateTime(push.computeNextTime(new TalnolorDateTime()).getMinutes() + 12 * 60);
        }
			}
			// With snoozeToday false, until stays null, so saving clears any stored pause.
			push.setPause(until);
			PushStorage.save(context, pushId, push);
		}
	}

	@Override
	public void run() {
		// A cancelled task returns before onStart, so the listener gets no callback.
		if (((HttpRequester) pushState).isCancelled()) {
			return;
		}
		progress.onStart();
		try {
			// the registration handler is fetched before the user id lookup
			PushRegistrationHandler.getInstance();
			// The server request goes first. If it fails, local storage is left unchanged.
			PushUtils.setPaused(context, pushState, PushUtils.getDmUserId(context), pushId, snoozeToday, silent);
			snooze();
		} catch (RequestException he) {
			progress.onError(he.getMessage());
			return;
		} catch (StatusException se) {
			progress.onError(se.message);
			return;
		} catch (Exception e) {
			progress.onError(context.getString(de.talnolor.common.R.string.haf_error_push_unknown));
			return;
		}
		progress.onSuccess();
	}
}
