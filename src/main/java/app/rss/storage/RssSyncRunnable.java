/*
 * Runs one synchronisation pass: fetches the channel list from the configured URL, parses it in
 * one of two formats, loads each channel's content, merges it with the stored copy and saves it
 * through RssStore. It then deletes stored channels and items missing from the fetched list,
 * broadcasts a result and calls finishSync. State is shared through the service: run sets
 * service.store and service.requester first, and later steps, including loadChannels, read them.
 * Cancellation of that requester is checked before each channel fetch and after failed requests or
 * parsing, and a cancelled pass ends with stopSync instead.
 */
package app.rss.storage;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.TalnolorException;
import app.hci.util.HciUtils;
import app.net.http.HttpRequester;
import app.net.http.UrlBuilder;
import app.push.PushParser;
import app.rss.database.RssDatabaseHelper;
import app.storage.SharedPrefsStorage;
import app.util.AppUtils;

import de.talnolor.app.MainConfig;
import de.talnolor.common.R;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.data.rss.RssSyncService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/*
 * Loads the channel list and synchronises all channels into the local store
 */
public class RssSyncRunnable implements Runnable {

    public final RssSyncService service;

    public RssSyncRunnable(RssSyncService rssSyncService) {
        this.service = rssSyncService;
    }

    /**
     * Tries to load the content
     */
    @Override
    public void run() {
        // Both are set before anything else, because later code casts service.requester to
        // HttpRequester to query cancellation.
        service.store = new RssStore(service);
        service.requester = new HttpRequester(service);

        String url = UrlBuilder.resolveUrl(service, MainConfig.instance2.preferences.getString("RSS_CHANNEL_LIST_URL",
                null));
        if (url == null) {
            service.showError(service.getString(R.string.haf_error_rss_no_url), null, true);
            return;
        }

        byte[] data;
        try {
            data = ((HttpRequester) service.requester).request(url, null, TalnolorDataTypes.HttpMethod.POST);
        } catch (TalnolorException e) {
            // A failure caused by cancellation stops quietly; any other failure shows an error and
            // ends the pass.
            if (((HttpRequester) service.requester).isCancelled()) {
                service.stopSync();
                return;
            }
            service.showError(AppUtils.getErrorMessage(service, e), null, true);
            return;
        }

        List<RssChannel> target = new ArrayList<>();
        if (!loadChannels(data, target)) {
            return;
        }
        ArrayList<RssChannel> synchedChannels = new ArrayList<>();

        for (int i = 0; i < target.size(); i++) {
            if (((HttpRequester) service.requester).isCancelled()) {
                service.stopSync();
                return;
            }

            RssChannel channel = target.get(i);
            try {
                // Each channel gets its own requester, so only the cancel flag of
                // service.requester is checked above. If loading fails, the unfetched channel from
                // the list is kept and still merged and saved.
                channel = ChannelFetcher.load(service, channel, new HttpRequester(service));
            } catch (Exception e) {
                service.showError(service.getString(R.string.haf_error_rss_load_failed_partial), channel.id, false);
            }
            synchedChannels.add(channel);
            try {
                RssChannel oldChannel = service.store.loadChannelById(channel.id);
                // loadChannelById returns null for a channel that is not stored yet. Any exception
                // from loading or merging is ignored.
                channel.mergeFrom(oldChannel);
            } catch (Exception ignored) {
            }

        }

        for (int i = 0; i < synchedChannels.size(); i++) {
            RssChannel channel = synchedChannels.get(i);
            // List positions are 1-based and follow fetch order.
            channel.listPosition = i + 1;
            try {
                SharedPrefsStorage profileFirstStart = (SharedPrefsStorage) AppUtils.getProfileByName("firststart");
                String ts = profileFirstStart.preferences.getString("TIMESTAMP_FIRSTSTART", null);
                // Items published before the first-start timestamp are marked read, with readDate
                // set to pubDate. Without a stored timestamp the value is 0 and no item changes.
                // Example: with a first start of 1000, an item with pubDate 900 gets readDate 900.
                long firststartTime = ts != null ? Long.valueOf(ts) : 0;
                for (int j = 0; j < channel.getItemCount(); j++) {
                    RssItem item = channel.getItem(j);
                    if (item.pubDate < firststartTime) {
                        item.readDate = item.pubDate;
                    }
                }
                channel.hasUnread = channel.countUnread() > 0;
                Context ctx = service.getApplicationContext();
                // hasSubscribed is set before subscribing and saved below, so this branch does not
                // run again for the same stored channel.
                if (channel.autoSubscribed && !channel.hasSubscribed) {
                    channel.hasSubscribed = true;
                    HciUtils.subscribeRssChannel(channel, ctx, false);
                }
                service.store.saveChannelWithItems(channel);
            } catch (Exception ignored) {
                // i-- offsets the removal so the element shifted into index i is not skipped.
                // Positions already assigned are not renumbered.
                synchedChannels.remove(i--);
            }
        }

        // Holds the lock on RssStore.class around the cleanup deletes.
        synchronized (RssStore.class) {
            SQLiteDatabase db = RssDatabaseHelper.getInstance(service).getWritableDatabase();

            if (!db.isReadOnly()) {
                // delete all channels and items that are not in the loaded channel list
                StringBuilder channelIds = new StringBuilder();
                for (RssChannel channel : target) {
                    if (channelIds.length() > 0) {
                        channelIds.append(",");
                    }
                    // Ids come from the parsed list, not the synchronised one, so a channel whose
                    // fetch or save failed keeps its stored rows.
                    channelIds.append(DatabaseUtils.sqlEscapeString(String.valueOf(channel.id)));
                }
                try {
                    db.execSQL(String.format(Locale.US, "DELETE FROM %1$s WHERE %2$s NOT IN (%3$s)",
                            "rsschannels", "id", channelIds.toString()));
                    db.execSQL(String.format(Locale.US, "DELETE FROM %1$s WHERE %2$s NOT IN (%3$s)",
                            "rssitems", "channel", channelIds.toString()));
                } catch (IllegalStateException e) {
                }
            }
        }

        // add the stored version of every channel that could not be synchronised
        for (int i = 0; i < target.size(); i++) {
            RssChannel channel = target.get(i);
            if (!synchedChannels.contains(channel)) {
                try {
                    RssChannel dbchannel = service.store.loadChannelById(channel.id);
                    if (dbchannel != null) {
                        synchedChannels.add(dbchannel);
                    }
                } catch (Exception ignored) {
                }
            }
        }

        // Status 1 is sent on every path that reaches this line, whether or not individual
        // channels failed.
        LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent("rsssyncservice_result_available").putExtra("extra_result_status", 1));
        service.finishSync();
    }

    /**
     * Loads the channels using {@link #loadChannelsTalnolor(byte[], List)} or {@link #loadChannelsPush(byte[], List)}
     *
     * @param data      the data we got back from the server
     * @param toChannel the target list for the channels
     * @return true if no error
     */
    private boolean loadChannels(byte[] data, List<RssChannel> toChannel) {
        // A false result or an exception from the first parser both fall through to the push
        // parser.
        try {
            if (!loadChannelsTalnolor(data, toChannel)) {
                throw new Exception();
            }
        } catch (Exception e) {
            try {
                if (!loadChannelsPush(data, toChannel)) {
                    throw new Exception();
                }
            } catch (Exception ex) {
                if (((HttpRequester) service.requester).isCancelled()) {
                    service.stopSync();
                } else {
                    service.showError(service.getString(R.string.haf_error_rss_parse_error), null, true);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Parses the channel list with the channel parser
     *
     * @param data         The data read from the server
     * @param targetInList The list to put the channels in
     * @return true, if no error is made.
     */
    protected boolean loadChannelsTalnolor(byte[] data, List<RssChannel> targetInList) throws Exception {
        RssSyncService.ChannelParser cp = new RssSyncService.ChannelParser(targetInList);
        cp.parse(data);
        // Exceptions from parse propagate to loadChannels, which treats them the same as a set
        // failed flag.
        return cp.failed != true;
    }

    /**
     * Parses the channel list with the push parser
     *
     * @param data         The data read from the server
     * @param targetInList The list to put the channels in
     * @return true, if no error is made.
     */
    protected boolean loadChannelsPush(byte[] data, List<RssChannel> targetInList) throws Exception {
        RssSyncService.PushListHandler cp = new RssSyncService.PushListHandler(targetInList);
        PushParser pp = new PushParser(cp);
        pp.parse(data);
        // The result comes from the handler's failed flag, which the handler holds after
        // PushParser has run.
        return cp.failed == false;
    }
}
