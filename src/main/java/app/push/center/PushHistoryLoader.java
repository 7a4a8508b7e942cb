/*
 * Builds the push history list from two sources: stored push subscriptions, with one row per
 * scheduled time, and, when enabled in config, RSS channels that have a push id, with one row per
 * push message. load runs both collectors on a background thread into a fresh list, sorts it and
 * posts it to historyData, and emptyState follows from that list. The atomic loading flag keeps a
 * second load from starting while one runs, and a broadcast reaching UpdateReceiver starts a quiet
 * reload. addRssItems records the RSS item matched to each message in rssSubscriptions, which
 * clearAll later marks read before it posts a copy of the history with every row unimportant. Row
 * actions open a subscription's screen or subscribe to an RSS channel, talking back through the
 * host.
 */
package app.push.center;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import app.common.BitmapUtils;
import app.common.TextStyle;
import app.connection.ConnectionRequest;
import app.core.AppComponents;
import app.core.AppConfig;
import app.news.channel.NewsActions;
import app.push.reminder.ConnectionScreen;
import app.push.reminder.PushHistoryScreen;
import app.push.subscription.Connection;
import app.push.subscription.ConnectionList;
import app.push.subscription.TalnolorDateTime;
import app.rss.PushEntryCollection;
import app.push.subscription.PushSubscription;
import app.pushservice.request.ConnectionLoader;
import app.push3.PushStorage;
import app.rss.storage.PushInfoImpl;
import app.rss.storage.RssChannel;
import app.rss.storage.RssItem;
import app.rss.storage.RssStore;
import app.util.AppUtils;

import de.talnolor.android.R;

import androidx.lifecycle.Transformations;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

public class PushHistoryLoader
{
    public UpdateReceiver updateReceiver;
    /**
     * Set while a load runs: load claims it with compareAndSet and the background task clears it
     * at the end, so calls made in between do nothing.
     */
    public AtomicBoolean loading;
    /**
     * RSS items matched during the last RSS pass, with null entries for messages that had no
     * earlier item. Guarded by synchronizing on the vector itself, because a worker thread
     * replaces its contents and clearAll reads them.
     */
    public Vector<RssItem> rssSubscriptions;
    public MutableLiveData<List<PushMessageItem>> historyData;
    /**
     * True exactly when the posted history list is empty. It is mapped from historyData, so it
     * updates on every post without a setter of its own.
     */
    public LiveData<Boolean> emptyState;
    public Context context;
    public PushHistoryHost host;

    public PushHistoryLoader(Context context, PushHistoryHost host)
    {
        loading = new AtomicBoolean(false);
        rssSubscriptions = new Vector<>();
        this.historyData = new MutableLiveData<>();
        this.emptyState = Transformations.map(historyData, List::isEmpty);
        this.context = context;
        this.host = host;
    }

    /**
     * Appends one row for each time slot of each active stored subscription, and skips any id
     * whose subscription does not load. A subscription with three times yields three rows, each
     * with its own ScheduleItemAction for the same item and id.
     */
    public final void addScheduleItems(List<PushMessageItem> data)
    {
        for(String id : PushStorage.getActiveIds(context))
        {
            PushSubscription item = PushStorage.load(context, id);

            if(item != null)
            {
                for(int i = 0; i < item.getTimeCount(); i++)
                {
                    TalnolorDateTime timestamp = item.getTimeAt(i);
                    boolean important = item.isDueAt(i);
                    String day = AppUtils.formatDateWithRelative(context, timestamp, true, TextStyle.NORMAL);
                    String timeText = AppUtils.formatTime(context, timestamp);
                    PushMessageItem pushMessage = new PushMessageItem(context);
                    // type 3 is an interval subscription
                    pushMessage.icon = androidx.core.content.ContextCompat.getDrawable(context, item.getType() == 3 ? R.drawable.haf_ic_push_interval : R.drawable.haf_ic_connection);
                    pushMessage.connectionPart = timestamp;
                    pushMessage.htmlText = item.getLabelText(context, i);
                    // Row text is the relative day and the time joined by a comma, while htmlText
                    // carries the subscription's label for slot i.
                    pushMessage.customText = day + ", " + timeText;
                    // Comes from isDueAt for this slot; clearAll later posts copies with this
                    // reset to false.
                    pushMessage.important = important;
                    pushMessage.action = new ScheduleItemAction(item, id);

                    data.add(pushMessage);
                }
            }
        }
    }

    /**
     * Appends one row per push message of each RSS channel that has a push id, and only when
     * RSS_IN_PUSH_HISTORY is set in config, which defaults to false. A failure inside one channel
     * is printed and ends that channel only; rows already added for it stay in data.
     */
    public final void addRssItems(List<PushMessageItem> data)
    {
        if(!AppConfig.instance.getBoolean("RSS_IN_PUSH_HISTORY", false))
        {
            return;
        }

        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();

        try
        {
            // Rebuilt in step with the RSS entries added below, then published in one step.
            List<RssItem> matchedItems = new ArrayList<>();
            List<RssChannel> activeChannels = new RssStore(context).loadAllChannels();
            Iterator<RssChannel> iterator = activeChannels.iterator();

            // Channels without a push id can have no push messages, so they are dropped through
            // the iterator, which allows removal while walking the list.
            while(iterator.hasNext())
            {
                if(TextUtils.isEmpty(iterator.next().getPushId()))
                {
                    iterator.remove();
                }
            }

            for(RssChannel rss : activeChannels)
            {
                try
                {
                PushEntryCollection info = RssStore.readPushInfo(rss.getPushId());

                Drawable icon = rss.image.toDrawable();

                // The bound re-reads the entries list on each pass; a null list gives zero rows.
                for(int i = 0; i < (((PushInfoImpl) info).entries != null ? ((PushInfoImpl) info).entries.size() : 0); i++)
                {
                    PushMessageItem item = new PushMessageItem(context);
                    PushInfoImpl pushInfo = (PushInfoImpl) info;
                    TalnolorDateTime timestamp = pushInfo.getFirstLocation(rss.getPushId(), i);

                    String day = AppUtils.formatDateWithRelative(context, timestamp, true, TextStyle.NORMAL);
                    String timeText = AppUtils.formatTime(context, timestamp);

                    // Starts at the largest long, so the first item dated before the message
                    // always becomes the first candidate.
                    long minDiff = Long.MAX_VALUE;
                    RssItem matchingRssItem = null;

                    // closest RSS item published before the push message
                    for(int j = 0; j < rss.getItemCount(); j++)
                    {
                        RssItem rssItem = rss.getItem(j);

                        long diff = timestamp.getMillis() - rssItem.getDate().getMillis();

                        // Only items strictly before the message count. For a message at 10:00 and
                        // items at 9:30 and 9:50, the diffs are 30 and 10 minutes, so the 9:50
                        // item wins; an item at 10:00 or later gives a diff of zero or less and is
                        // ignored.
                        if(diff > 0 && diff < minDiff)
                        {
                            matchingRssItem = rssItem;
                            minDiff = diff;
                        }
                    }

                    // Null is added as well when no earlier item exists, and clearAll skips those
                    // entries.
                    matchedItems.add(matchingRssItem);

                    // The channel image is the row icon. When it is null, the generic RSS icon
                    // replaces it, and that icon is reused for the channel's later rows because
                    // icon lives outside this loop.
                    if(icon == null)
                    {
                        icon = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.haf_ic_rss);
                    }

                    // Scaled to the haf_rss_history_img_bounds dimension, which getDimension gives
                    // in pixels as a float and the int cast truncates.
                    item.icon = new BitmapDrawable(context.getResources(), BitmapUtils.drawableToScaledBitmap(context, icon, (int) context.getResources().getDimension(de.talnolor.common.R.dimen.haf_rss_history_img_bounds)));
                    // Unlike schedule rows, customText holds the message and htmlText holds the
                    // day and time.
                    item.customText = pushInfo.getMessage(rss.getPushId(), i);
                    item.connectionPart = timestamp;
                    item.htmlText = day + ", " + timeText;
                    // A row counts as important unless its matched item exists and has been read,
                    // so a message with no earlier item always shows as important.
                    item.important = matchingRssItem == null || !matchingRssItem.isRead();
                    item.action = new ConnectionItemAction(rss);
                    data.add(item);
                }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            // Replaced as a whole under the vector's lock, so clearAll never walks a half-filled
            // list.
            synchronized(rssSubscriptions)
            {
                rssSubscriptions.clear();
                rssSubscriptions.addAll(matchedItems);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Marks everything as seen. It refreshes each active subscription's stored timestamp, resets
     * and marks read each non-null RSS item matched by the last load, posts copies of the current
     * rows with important off, and then broadcasts UPDATE_UI locally.
     */
    public void clearAll()
    {
        for(String id : PushStorage.getActiveIds(context))
        {
            PushStorage.updateTimestamp(context, id);
        }

        RssStore store = new RssStore(context);
        synchronized(rssSubscriptions)
        {
            for(RssItem item : rssSubscriptions)
            {
                if(item != null)
                {
                    item.resetPushId();
                    store.markItemRead(item);
                }
            }
        }

        List<PushMessageItem> history = historyData.getValue();
        // Before the first load posts a value the list is null, so nothing is reposted, but the
        // broadcast still goes out.
        if(history != null)
        {
            ArrayList<PushMessageItem> copy = new ArrayList<>();
            for(PushMessageItem item : history)
            {
                // Rows are copied through copyOf rather than changed in place, and the new list
                // replaces the old through postValue, which may be called from any thread.
                PushMessageItem unimportant = PushMessageItem.copyOf(item);
                unimportant.setImportant(false);
                copy.add(unimportant);
            }

            historyData.postValue(copy);
        }

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("de.talnolor.notification.NotificationAction.UPDATE_UI"));
    }

    /**
     * Starts a background rebuild unless one is already running. showLoading only decides whether
     * the host is told to show its refresh indicator first. The host is cast to PushHistoryScreen
     * here and at the end of the task.
     */
    public void load(boolean showLoading)
    {
        if(loading.compareAndSet(false, true))
        {
            if(showLoading)
            {
                ((PushHistoryScreen) host).postRefresh(true);
            }

            AsyncTask.execute(() ->
            {
                List<PushMessageItem> updatedHistoryData = new ArrayList<>();

                addScheduleItems(updatedHistoryData);

                addRssItems(updatedHistoryData);

                // Orders rows by PushMessageItem's own comparison, since schedule rows and RSS
                // rows are appended in two separate groups.
                Collections.sort(updatedHistoryData);

                historyData.postValue(updatedHistoryData);

                ((PushHistoryScreen) host).postRefresh(false);

                // Released only after the post and the refresh call, so a request that arrives
                // mid-load is dropped rather than queued.
                loading.set(false);
            });
        }
    }

    /**
     * Type of the owner passed to the constructor. The code casts it to PushHistoryScreen or
     * ConnectionScreen where it needs their methods.
     */
    public interface PushHistoryHost
    {
    }

    /**
     * Tap action for an RSS row: it sets up the NewsActions instance with the loader's context,
     * cast to AppComponents, then subscribes to the row's channel.
     */
    public class ConnectionItemAction implements PushMessageItem.ActionCallback
    {
        public RssChannel connection;

        public ConnectionItemAction(RssChannel connection)
        {
            this.connection = connection;
        }

        @Override
        public void onAction()
        {
            NewsActions.createInstance((AppComponents) context);
            NewsActions.getInstance().subscribe(connection);
        }
    }

    /**
     * Cancels the connection loader when the loading dialog shown for it is cancelled.
     */
    public class DialogCancelListener implements DialogInterface.OnCancelListener
    {
        public final ConnectionLoader dialog;

        public DialogCancelListener(ConnectionLoader dialog)
        {
            this.dialog = dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog1)
        {
            dialog.cancel();
        }
    }

    /**
     * Receives the result of loading the single connection of a type 2 subscription. Both outcomes
     * hide the host's loading first. Success posts openJourneyAlarm through the screen's handler,
     * and failure shows the haf_push_load_failed text.
     */
    public class ConnectionLoadCallback implements ConnectionLoader.LoadingCallback
    {
        @Override
        public void onLoaded(Connection connection, ConnectionList connections, app.connection.ConnectionLoader connectionContext, PushSubscription item)
        {
            ((ConnectionScreen) host).hideLoading();
            PushHistoryScreen screen = (PushHistoryScreen) host;
            screen.handler.post(() -> screen.openJourneyAlarm(connection, connections, connectionContext, item));
        }

        @Override
        public void onFailed()
        {
            ((ConnectionScreen) host).hideLoading();
            String message = context.getResources().getString(de.talnolor.common.R.string.haf_push_load_failed);
            ((ConnectionScreen) host).showError(message);
        }
    }

    /**
     * Tap action for a schedule row, keeping the subscription and its storage id.
     */
    public class ScheduleItemAction implements PushMessageItem.ActionCallback
    {
        public PushSubscription item;
        public String id;

        public ScheduleItemAction(PushSubscription item, String id)
        {
            this.item = item;
            this.id = id;
        }

        @Override
        public void onAction()
        {
            // type 3 is an interval subscription, type 2 a single connection
            if(item.getType() == 3)
            {
                // The next run after now becomes the request's departure time. The stored
                // timestamp is refreshed and the value it returns becomes the item's last-sent
                // time before the screen opens.
                TalnolorDateTime timestamp = item.computeNextTime(new TalnolorDateTime());
                ConnectionRequest request = item.getRequest();
                request.setDepartureTime(timestamp, false);
                item.setLastSent(PushStorage.updateTimestamp(context, id));
                // A local copy of the field for the posted lambda, so a later change to item does
                // not change what opens.
                PushSubscription routeItem = item;
                PushHistoryScreen screen = (PushHistoryScreen) host;
                screen.handler.post(() -> screen.openPushMessage(routeItem, request));
            }
            else if(item.getType() == 2)
            {
                // Its cancel is tied to the loading dialog, and its callback is set after the
                // dialog is shown.
                ConnectionLoader loader = new ConnectionLoader(context, item);
                ((ConnectionScreen) host).showCancelableLoading(context, context.getResources().getString(de.talnolor.common.R.string.haf_push_load_connection), new DialogCancelListener(loader));
                loader.setCallback(new ConnectionLoadCallback());
            }
        }
    }

    /**
     * Reloads without the refresh indicator on each broadcast it receives; a reload already
     * running turns this into a no-op.
     */
    public class UpdateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            load(false);
        }
    }
}
