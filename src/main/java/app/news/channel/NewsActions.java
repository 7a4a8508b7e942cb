/*
 * Process-wide holder of news actions, created once with the app components and then reached
 * through getInstance. subscribe opens a channel's news list and unsubscribe opens an item dialog,
 * each with the navigator's current screen as parent. SubscribeTask calls the subscription helper
 * off the main thread and sends a tracking event. It drives the channel item's loading and
 * subscribed LiveData and shows any returned message as a toast.
 */
package app.news.channel;

import android.os.AsyncTask;

import app.common.ViewUtilsKt;
import app.core.AppComponents;
import app.hci.util.HciUtils;
import app.news.ui.NewsItemDialogFragment;
import app.news.ui.NewsListFragment;
import app.rss.storage.RssChannel;
import app.ui.base.BaseFragment;

import de.talnolor.tracking.Webbug;

/**
 * Collection of user actions related to "News" (RSS).
 */
public class NewsActions {

    /**
     * Assigned by createInstance and read through getInstance.
     */
    public static NewsActions instance;

    public final AppComponents app;

    public NewsActions(AppComponents app) {
        this.app = app;
    }

    /**
     * Replaces any earlier instance; it is synchronized with getInstance, so callers see the
     * assigned value.
     */
    public static synchronized void createInstance(AppComponents app) {
        instance = new NewsActions(app);
    }

    /**
     * Fails fast with an exception instead of returning null when createInstance has not run yet.
     */
    public static synchronized NewsActions getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Actions.createInstance() must be called before.");
        }
        return instance;
    }

    /**
     * Opens the news list of a specific channel.
     *
     * @param channel The selected channel.
     */
    public void subscribe(RssChannel channel) {
        BaseFragment parentFragment = app.getNavigator().getCurrentScreen();
        NewsListFragment screen = new NewsListFragment(app, parentFragment, channel);
        app.getNavigator().navigateTo(screen, parentFragment, 7);
    }

    /**
     * Opens a specific news item.
     *
     * @param item The selected item.
     */
    public void unsubscribe(NewsItemModel item) {
        NewsListFragment.skipUpdate = false;
        BaseFragment parentFragment = app.getNavigator().getCurrentScreen();
        NewsItemDialogFragment fragment = new NewsItemDialogFragment(app, parentFragment, item);
        app.getNavigator().navigateTo(fragment, parentFragment, 7);
    }

    /**
     * onPreExecute marks the item loading, doInBackground tracks the event and calls the helper,
     * and onPostExecute ends loading and refreshes the subscribed state. Being an inner class, it
     * reads the context from the enclosing instance's app.
     */
    public class SubscribeTask extends AsyncTask<Void, Void, CharSequence> {
        public final NewsChannelItem model;

        public SubscribeTask(NewsChannelItem model, SubscriptionSyncTask subscriptionSyncTask) {
            this.model = model;
        }

        @Override
        protected void onPreExecute() {
            model.loading.postValue(true);
        }

        @Override
        protected CharSequence doInBackground(Void... params) {
            // An empty subscription id means the channel is not subscribed yet. Example: id ""
            // records subscription-added, while any non-empty id records subscription-deleted.
            String eventName = model.channel.getSubscriptionId().length() == 0
                ? "subscription-added"
                : "subscription-deleted";
            Webbug.trackEvent(eventName,
                new Webbug.KeyValue("type", "newsalarm")
            );
            // The returned message may be null; it is passed to onPostExecute for display.
            return HciUtils.subscribeRssChannel(model.channel, app.getContext(), true);
        }

        @Override
        protected void onPostExecute(CharSequence message) {
            model.loading.postValue(false);
            // Re-derives subscribed from the channel's current subscription id once the helper has
            // run.
            model.refreshSubscribed();
            if (message != null) {
                ViewUtilsKt.showToastOnUiThread(app.getContext(), message, 0);
            }
        }
    }

    /**
     * Callbacks
     */
    public interface Callback {
    }
}
