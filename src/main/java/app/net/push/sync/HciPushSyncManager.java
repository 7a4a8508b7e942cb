package app.net.push.sync;

import android.content.Context;

import app.net.http.Cancellable;
import app.net.http.PushUtils;
import app.push.subscription.RouteBundle;
import app.push2.ProgressListener;
import app.push2.PushSyncManager;
import app.push3.PushStorage;

import java.util.List;

/**
 * Keeps the local push subscriptions in step with the HCI push server: the server's list of
 * subscriptions is the truth, local entries the server no longer has are dropped.
 */
public class HciPushSyncManager extends PushSyncManager {

    public HciPushSyncManager(Context context, Cancellable pushState) {
        super(context, pushState);
    }

    /**
     * Loads the user's subscriptions and their messages from the server, stores the messages and
     * removes local subscriptions that the server does not list.
     */
    @Override
    public void refresh() {
        try {
            String userId = PushUtils.getDmUserId(context);
            List<String> ids = PushUtils.searchSubscriptionIds(context, userId, pushState);
            RouteBundle bundle = PushUtils.loadSubscriptionDetails(context, userId, ids);
            if (bundle.source != null) {
                PushStorage.saveMessages(context, bundle.source);
            }
            for (String id : PushStorage.getIds(context)) {
                if (!ids.contains(id)) {
                    PushStorage.removeEntry(context, id);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Registers the device on the push server when it is not registered yet.
     */
    @Override
    public void register(ProgressListener progress) {
        progress.onStart();
        try {
            PushUtils.registerIfNeeded(context, true);
            progress.onSuccess();
        } catch (Exception e) {
            progress.onError(e.getMessage());
        }
    }

    /**
     * Deletes the subscription on the server, then locally.
     */
    @Override
    public void unregister(String pushId) {
        try {
            PushUtils.unsubscribe(context, pushState, PushUtils.getDmUserId(context), pushId, -1);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        PushStorage.removeEntry(context, pushId);
    }
}
