/*
 * Sorts stored push entries into four lists by their type code, and also reads subscribed RSS
 * channels and a global pause flag from storage.
 */
package app.push.list;

import android.content.Context;
import android.text.TextUtils;

import app.push.subscription.PushSubscription;
import app.push3.PushStorage;
import app.rss.storage.RssChannel;
import app.rss.storage.RssStore;
import app.storage.SharedPrefsStorage;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A registry holding push related items: subscriptions, bookmarks, alarms, reminders and subscribed rss channels.
 * After creating a registry, {@link #reload()} needs to be called to populate data.
 */
public class PushRegistry {

    public ArrayList<PushSubscription> subscriptions;
    public ArrayList<PushSubscription> bookmarks;
    public ArrayList<PushSubscription> alarms;
    public ArrayList<PushSubscription> reminders;

    public Context context;

    /**
     * The lists are created once here; reload clears and refills these same objects, so references
     * held elsewhere see the new contents.
     */
    public PushRegistry(Context context) {
        this.context = context;
        subscriptions = new ArrayList<>();
        bookmarks = new ArrayList<>();
        alarms = new ArrayList<>();
        reminders = new ArrayList<>();
    }

    @SuppressWarnings("ConstantConditions")
    public List<RssChannel> getSubscribedItems() {
        // A new store is opened on each call, so the channels are read from storage every time.
        final RssStore rssStore = new RssStore(context);
        final List<RssChannel> items = rssStore.loadAllChannels();
        // Remove channels without url
        final Iterator<RssChannel> iterator = items.iterator();
        while (iterator.hasNext()) {
            // TextUtils.isEmpty treats both null and empty URLs as missing; removal through the
            // iterator needs a list that supports remove.
            if (TextUtils.isEmpty(iterator.next().getUrl())) {
                iterator.remove();
            }
        }
        return items;
    }

    public boolean isGlobalPaused() {
        // Locks on the PushStorage class object, the same monitor used by any other code that
        // synchronizes on that class.
        synchronized (PushStorage.class) {
            final SharedPrefsStorage prefs = (SharedPrefsStorage) AppUtils.getProfileByName("push");
            final String pauseStr = prefs.preferences.getString("GLOBAL_PAUSE", null);
            // A missing key yields null and thus false; only the exact string 1 counts as paused.
            return "1".equals(pauseStr);
        }
    }

    public void reload() {
        subscriptions.clear();
        bookmarks.clear();
        alarms.clear();
        reminders.clear();
        for (String pushId : PushStorage.getIds(context)) {
            final PushSubscription routeItem2 = PushStorage.load(context, pushId);
            // Ids whose entry fails to load are skipped.
            if (routeItem2 != null) {
                switch (routeItem2.getType()) {
                    case 1:
                        reminders.add(routeItem2);
                        break;
                    case 2:
                        subscriptions.add(routeItem2);
                        break;
                    case 3:
                        bookmarks.add(routeItem2);
                        break;
                    case 4:
                        alarms.add(routeItem2);
                        break;
                    // Any other type code is dropped without error.
                    default:
                }
            }
        }
    }
}
