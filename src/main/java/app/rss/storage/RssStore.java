/*
 * Persists RSS channels, their items and their images in a SQLite database, and keeps push
 * messages per push id in the "rss_push" preference profile. Reads go through buildChannelQuery,
 * which returns one joined row per channel-item pair. readChannel and readItem turn those rows
 * into objects, either for a single channel (loadChannel) or grouped for every channel
 * (readChannels). Writes go from saveChannelWithItems through insertChannel and saveChannelImage,
 * and an image is stored before its id is written into the owning row. savePushInfo writes push
 * data under a key layout that readPushInfo reads back, and markItemRead updates both the profile
 * and the database.
 */
package app.rss.storage;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.push.subscription.TalnolorDateTime;
import app.rss.PushEntryCollection;
import app.rss.database.RssDatabaseHelper;
import app.storage.SharedPrefsStorage;
import app.storage.Storage;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;

public class RssStore {
    /**
     * Obtained from RssDatabaseHelper.getInstance; every instance method opens its database
     * through this helper.
     */
    public final RssDatabaseHelper dbHelper;

    public RssStore(Context context) {
        this.dbHelper = RssDatabaseHelper.getInstance(context);
    }

    /**
     * Builds a SELECT that left-joins channels to their items, and to the images table twice: once
     * as the channel icon and once as the item image. A channel without items still yields one
     * row, with null item columns. With no channel ids and a null pushId every channel is
     * selected. For example, ids "a","b" with pushId "p" append WHERE c.id in ('a','b') AND
     * c.pushId = 'p'.
     */
    public final String buildChannelQuery(String pushId, String... channelIds) {
        // Placeholders are positional: %N$s takes the N-th argument of the format call below. This
        // lets one argument be reused, such as %23$s ("_id"), and lets both image aliases share
        // %8$s to %10$s.
        String channelQuery = "SELECT " +
                "c.%3$s AS channel_url, " +
                "c.%27$s AS channel_link, " +
                "c.%4$s AS channel_subscribable, " +
                "c.%5$s AS channel_automatic_display, " +
                "c.%6$s AS channel_description, " +
                "c.%7$s AS channel_list_position, " +
                "c.%26$s AS channel_pubdate, " +
                "c.%1$s AS channel_id, " +
                "c.%2$s AS channel_name, " +
                "c.%28$s AS channel_has_unread, " +
                "c.%29$s AS channel_autoSubscribed, " +
                "c.%30$s AS channel_hasSubscribed, " +
                "channel_icon.%23$s AS channel_icon_id, " +
                "channel_icon.%8$s AS channel_icon_url, " +
                "channel_icon.%9$s AS channel_icon_external_url, " +
                "channel_icon.%10$s AS channel_icon_data, " +
                "c.%11$s AS channel_push_id, " +
                "i.%12$s AS item_guid, " +
                "i.%14$s AS item_title, " +
                "i.%15$s AS item_link, " +
                "i.%16$s AS item_description, " +
                "i.%17$s AS item_pubdate, " +
                "item_image.%23$s AS item_image_data_id, " +
                "item_image.%8$s AS item_image_url, " +
                "item_image.%9$s AS item_image_external_url, " +
                "item_image.%10$s AS item_image_data, " +
                "i.%18$s AS item_category, " +
                "i.%25$s AS item_read_date " +
                "FROM %19$s c " +
                "LEFT OUTER JOIN %20$s i ON c.%1$s = i.%13$s " +
                "LEFT OUTER JOIN %21$s channel_icon ON c.%22$s = channel_icon.%23$s " +
                "LEFT OUTER JOIN %21$s item_image ON i.%24$s = item_image.%23$s ";
        // Locale.US keeps formatting independent of the device locale. The argument order must
        // match the placeholder numbers above; inserting or removing one argument shifts every
        // later column.
        String query = String.format(Locale.US, channelQuery,
                "id",
                "name",
                "url",
                "subscribable",
                "automatic_display",
                "description",
                "list_position",
                "url",
                "external_url",
                "data",
                "pushId",
                "guid",
                "channel",
                "title",
                "link",
                "description",
                "pubdate",
                "category",
                "rsschannels",
                "rssitems",
                "images",
                "icon",
                "_id",
                "image",
                "read_date",
                "pubdate",
                "link",
                "hasUnread",
                "autoSubscribed",
                "hasSubscribed"
        );

        if (channelIds.length > 0) {
            // quote every id as an SQL string literal
            String[] escapedIds = new String[channelIds.length];
            for (int i = 0; i < channelIds.length; i++) {
                // sqlEscapeString wraps the value in single quotes and doubles any embedded quote,
                // so o'k becomes 'o''k'.
                escapedIds[i] = DatabaseUtils.sqlEscapeString(String.valueOf(channelIds[i]));
            }
            String list = TextUtils.join(",", escapedIds);
            query += String.format(Locale.US, "WHERE c.%1$s in (%2$s) ", "id", list);
        }

        if (pushId != null) {
            // The connector depends on whether the id clause was already appended, so the id list
            // must stay before the push-id clause.
            query += (channelIds.length > 0 ? "AND" : "WHERE") + String.format(Locale.US, " c.%1$s = %2$s ", "pushId", DatabaseUtils.sqlEscapeString(pushId));
        }

        // Sorts channels by list_position and, within each channel, items by the index that
        // saveChannelWithItems writes as their list_position.
        query += String.format(Locale.US, "ORDER BY c.%1$s,i.%2$s", "list_position", "list_position");

        return query;
    }

    public RssChannel loadChannelById(String channelId) {
        return loadChannel(buildChannelQuery(null, channelId));
    }

    /** The channel whose push id this is, or null. */
    public RssChannel loadChannelByPushId(String pushId) {
        // No channel ids are passed, so only the push-id clause filters the rows.
        return loadChannel(buildChannelQuery(pushId));
    }

    @SuppressLint("NewApi")
    public List<RssChannel> loadAllChannels() {
        List<RssChannel> ret = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String query = buildChannelQuery(null);

        // The try-with-resources block closes the cursor even if reading a row throws.
        try (Cursor c = db.rawQuery(query, null)) {
            readChannels(ret, c);
        }

        return ret;
    }

    @SuppressLint("NewApi")
    public final RssChannel loadChannel(String query) {
        RssChannel ret = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try (Cursor c = db.rawQuery(query, null)) {
            if (c.moveToFirst()) {
                ret = readChannel(c);
                do {
                    // A null item_guid marks the single row that the left join produces for a
                    // channel without items.
                    if (c.getString(c.getColumnIndexOrThrow("item_guid")) != null) {
                        RssItem item = readItem(ret, c);
                        ret.items.add(item);
                    }
                } while (c.moveToNext());
            }
        }
        return ret;
    }

    /**
     * Groups the joined rows by channel_id, so each channel is created once, in first-seen order,
     * and collects its items. The list is appended to, not cleared.
     */
    public final void readChannels(List<RssChannel> list, Cursor c) {
        if (c.moveToFirst()) {
            RssChannel curChannel;
            // Maps a channel id to the channel already built, so later rows of the same channel
            // only add items.
            Map<String, RssChannel> map = new HashMap<>();

            do {
                String cId;
                try {
                    cId = c.getString(c.getColumnIndexOrThrow("channel_id"));
                } catch (Exception e) {
                    // A continue inside a do-while jumps to the moveToNext condition, so an
                    // unreadable row is skipped instead of ending the loop.
                    continue;
                }

                curChannel = map.get(cId);
                if (curChannel == null) {
                    curChannel = readChannel(c);
                    map.put(cId, curChannel);
                    list.add(curChannel);
                }

                String iGUID;
                try {
                    iGUID = c.getString(c.getColumnIndexOrThrow("item_guid"));
                } catch (Exception e) {
                    continue;
                }
                // Rows for channels without items carry a null guid and add no item.
                if (iGUID != null) {
                    RssItem item = readItem(curChannel, c);
                    curChannel.items.add(item);
                }
            } while (c.moveToNext());
        }
    }

    /**
     * Maps the channel_* and channel_icon_* aliases of the current row onto a new channel. Each
     * AppUtils getter receives the value the constructor already set as its fallback.
     */
    public static RssChannel readChannel(Cursor c) {
        RssChannel ret = new RssChannel(
                c.getString(c.getColumnIndexOrThrow("channel_name")),
                AppUtils.getStringColumn(c, "channel_url", ""),
                c.getString(c.getColumnIndexOrThrow("channel_id"))
        );

        ret.link = AppUtils.getStringColumn(c, "channel_link", ret.link);
        ret.subscribable = AppUtils.getBooleanColumn(c, "channel_subscribable", ret.subscribable);
        ret.automaticDisplay = AppUtils.getBooleanColumn(c, "channel_automatic_display", ret.automaticDisplay);
        ret.description = AppUtils.getStringColumn(c, "channel_description", ret.description);
        ret.pubDate = c.getLong(c.getColumnIndexOrThrow("channel_pubdate"));
        ret.listPosition = c.getInt(c.getColumnIndexOrThrow("channel_list_position"));
        ret.pushId = c.getString(c.getColumnIndexOrThrow("channel_push_id"));
        ret.hasUnread = AppUtils.getBooleanColumn(c, "channel_has_unread", ret.hasUnread);
        ret.autoSubscribed = AppUtils.getBooleanColumn(c, "channel_autoSubscribed", ret.autoSubscribed);
        ret.hasSubscribed = AppUtils.getBooleanColumn(c, "channel_hasSubscribed", ret.hasSubscribed);

        // An image object is attached even when no icon row was joined; its fields then come from
        // null columns.
        RssImage image = new RssImage();
        image.id = c.getString(c.getColumnIndexOrThrow("channel_icon_id"));
        image.url = c.getString(c.getColumnIndexOrThrow("channel_icon_url"));
        image.externalUrl = c.getString(c.getColumnIndexOrThrow("channel_icon_external_url"));
        image.data = c.getBlob(c.getColumnIndexOrThrow("channel_icon_data"));
        ret.image = image;

        return ret;
    }

    @SuppressLint("NewApi")
    public static boolean hasChannelWithPushId(Context context, String pushId) {
        String query = String.format(
                Locale.US,
                "SELECT * FROM %1$s WHERE %2$s=%3$s",
                "rsschannels",
                "pushId",
                DatabaseUtils.sqlEscapeString(String.valueOf(pushId))
        );
        RssDatabaseHelper dbHelper = RssDatabaseHelper.getInstance(context);

        try (Cursor cursor = dbHelper.getWritableDatabase().rawQuery(query, null)) {
            return cursor.getCount() > 0;
        }
    }

    @SuppressLint("NewApi")
    public static boolean hasAnyPushId(Context context) {
        // Rows whose pushId is NULL or an empty string are both excluded.
        String query = String.format(
                Locale.US,
                "SELECT * FROM %1$s WHERE %2$s IS NOT NULL AND %2$s != ''",
                "rsschannels",
                "pushId"
        );
        RssDatabaseHelper dbHelper = RssDatabaseHelper.getInstance(context);

        try (Cursor cursor = dbHelper.getWritableDatabase().rawQuery(query, null)) {
            return cursor.getCount() > 0;
        }
    }

    /**
     * Saves the push information of every stored channel that has a push status
     * @param context the context
     * @param res Push Information
     */
    public static void savePushInfo(Context context, PushEntryCollection res) {
        // The "rss_push" profile, cast to SharedPrefsStorage for each write below.
        Storage storage = AppUtils.getProfileByName("rss_push");
        RssStore store = new RssStore(context);

        List<RssChannel> channels = store.loadAllChannels();

        for (RssChannel channel : channels) {
            String pushId = channel.getPushId();
            if (!hasChannelWithPushId(context, pushId) || res.getPushStatus(pushId) == null) {
                // no stored channel with this push id or no push status, skipped
                continue;
            }
            SharedPrefsStorage profile = (SharedPrefsStorage) storage;
            // Key layout: <pushId>.status and <pushId>.count, then for each index i from 0 to
            // count-1 the keys <pushId>.message.i, .received.i and .relevantdate.i, with times
            // stored as millisecond strings. For example, two entries for push id p give p.count
            // "2" plus p.message.0 and p.message.1. readPushInfo reads the same keys.
            profile.putString(pushId + "." + "status", res.getPushStatus(pushId));

            profile.putString(pushId + ".count", "" + res.getPushCount(pushId));
            // getPushCount is evaluated again on each iteration and must agree with the count
            // string written above, or readPushInfo will not find every entry.
            for (int i = 0; i < res.getPushCount(pushId); i++) {
                profile.putString(pushId + ".message." + i, res.getPushInfo(pushId, i));
                profile.putString(pushId + ".received." + i, "" + res.getPushReceived(pushId, i).getMillis());
                profile.putString(pushId + ".relevantdate." + i, "" + res.getPushDate(pushId, i).getMillis());
            }
        }
    }

    /**
     * Reads the stored push information for a push id
     * @param pid the push id
     * @return the push information
     */
    public static PushEntryCollection readPushInfo(String pid) {
        SharedPrefsStorage profile = (SharedPrefsStorage) AppUtils.getProfileByName("rss_push");
        String pushStatus = profile.getString(pid + "." + "status");
        String sstr = profile.getString(pid + ".count");
        // A missing count key means no entries.
        int count = sstr != null ? Integer.parseInt(sstr) : 0;
        Vector<PushEntry> messages = new Vector<>();
        for (int i = 0; i < count; i++) {
            String message = profile.getString(pid + ".message." + i);
            // If a received or relevantdate key is missing, Long.parseLong gets null and throws
            // NumberFormatException.
            long receivedMillis = Long.parseLong(profile.getString(pid + ".received." + i));
            long dateMillis = Long.parseLong(profile.getString(pid + ".relevantdate." + i));
            TalnolorDateTime received = new TalnolorDateTime();
            received.setMillis(receivedMillis);
            TalnolorDateTime date = new TalnolorDateTime();
            date.setMillis(dateMillis);
            messages.add(new PushEntry(message, received, date));
        }
        // The status is null when nothing was saved for pid.
        return new PushInfoImpl(pushStatus, messages);
    }

    /**
     * Reads the item_* and item_image_* aliases of the current row into a new item owned by cn. It
     * does not add the item to cn's list; the callers do that.
     */
    public static RssItem readItem(RssChannel cn, Cursor c) {
        RssItem ret = new RssItem(cn);
        ret.setGuid(c.getString(c.getColumnIndexOrThrow("item_guid")));
        ret.title = c.getString(c.getColumnIndexOrThrow("item_title"));
        ret.link = c.getString(c.getColumnIndexOrThrow("item_link"));
        ret.description = c.getString(c.getColumnIndexOrThrow("item_description"));
        ret.pubDate = c.getLong(c.getColumnIndexOrThrow("item_pubdate"));
        ret.category = c.getString(c.getColumnIndexOrThrow("item_category"));
        ret.readDate = c.getLong(c.getColumnIndexOrThrow("item_read_date"));

        RssImage image = new RssImage();
        image.id = c.getString(c.getColumnIndexOrThrow("item_image_data_id"));
        image.url = c.getString(c.getColumnIndexOrThrow("item_image_url"));
        image.externalUrl = c.getString(c.getColumnIndexOrThrow("item_image_external_url"));
        image.data = c.getBlob(c.getColumnIndexOrThrow("item_image_data"));

        ret.image = image;

        return ret;
    }

    /**
     * Stores the image only when it has data, a url or an external url, and uses id as its key
     * when the image has none. The return value tells the caller whether to write image.id into
     * its own row. For example, an item image without an id gets the item guid as _id.
     */
    public boolean saveChannelImage(RssImage image, String id) {
        if (image.data != null || image.url != null || image.externalUrl != null) {
            if (image.id == null) {
                image.id = id;
            }

            ContentValues ci = new ContentValues();
            ci.put("_id", image.id);

            if (image.url != null) {
                ci.put("url", image.url);
            }

            if (image.externalUrl != null) {
                ci.put("external_url", image.externalUrl);
            }

            if (image.data != null) {
                ci.put("data", image.data);
            }

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                // Tries an insert first. If the _id already exists the insert throws, and the row
                // is updated instead without touching its key. Columns absent from ci keep their
                // stored values.
                db.insertOrThrow("images", null, ci);
            } catch (SQLException ignored) {
                ci.remove("_id");
                db.update("images", ci, "_id=?", new String[]{image.id});
            }
            return true;
        }
        return false;
    }

    /**
     * Writes every channel column and replaces any conflicting row. The icon column is set only
     * when saveChannelImage stored an image, which runs first so the image id is known.
     */
    public void insertChannel(RssChannel channel) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("id", channel.id);
        cv.put("name", channel.name);
        cv.put("link", channel.link);
        cv.put("url", channel.url);
        cv.put("subscribable", channel.subscribable);
        cv.put("automatic_display", channel.automaticDisplay);
        cv.put("description", channel.description);
        cv.put("pubdate", channel.pubDate);
        cv.put("list_position", channel.listPosition);
        cv.put("pushId", channel.getPushId());
        cv.put("hasUnread", channel.hasUnread);
        cv.put("autoSubscribed", channel.autoSubscribed);
        cv.put("hasSubscribed", channel.hasSubscribed);
        if (saveChannelImage(channel.image, channel.id)) {
            cv.put("icon", channel.image.id);
        }

        db.insertWithOnConflict("rsschannels", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Resets the whole rss_push profile, dropping every saved status, message and timestamp, then
     * sets pushId to NULL on every channel row.
     */
    public void clearPushIds() {
        SharedPrefsStorage profile = (SharedPrefsStorage) AppUtils.getProfileByName("rss_push");
        profile.reset();

        ContentValues cv = new ContentValues();
        cv.putNull("pushId");
        dbHelper.getWritableDatabase().update("rsschannels", cv, null, null);
    }

    /**
     * Persists the item's current readDate and recalculates its channel's hasUnread. When the
     * channel has a push id, it first raises <pushId>.timestamp to the latest received time among
     * the stored push entries.
     */
    public void markItemRead(RssItem item) {
        String pushId = item.channel.getPushId();
        if (!TextUtils.isEmpty(pushId)) {
            // Any failure in this push bookkeeping is swallowed, so the read date below is still
            // written.
            try {
                SharedPrefsStorage profile = (SharedPrefsStorage) AppUtils.getProfileByName("rss_push");
                long timestamp = 0;
                String timestampS = profile.getString(pushId + ".timestamp");
                if (timestampS != null) {
                    timestamp = Long.parseLong(timestampS);
                }
                PushEntryCollection pi = readPushInfo(pushId);
                PushInfoImpl info = (PushInfoImpl) pi;
                // Example: a stored timestamp of 100 with entries received at 80 and 150 saves
                // 150. This code never lowers the value.
                for (int i = 0; i < (info.entries != null ? info.entries.size() : 0); i++) {
                    long t = info.getPushReceived(pushId, i).getMillis();
                    if (t > timestamp) {
                        timestamp = t;
                    }
                }
                profile.putString(pushId + ".timestamp", Long.toString(timestamp));
            } catch (Exception ignored) {
            }

        }

        ContentValues values = new ContentValues();
        values.put("read_date", item.readDate);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update("rssitems", values, "guid=?", new String[]{item.getGuid()});

        RssChannel channel = item.channel;
        // countUnread runs on the in-memory channel, so its items must already hold this item's
        // readDate for the flag to match the database.
        channel.hasUnread = channel.countUnread() > 0;
        values.clear();
        values.put("hasUnread", channel.hasUnread);
        db.update("rsschannels", values, "id=?", new String[]{channel.id});

    }

    /**
     * Replaces the channel row, deletes all its stored items and reinserts the current ones, so
     * items no longer present in iss disappear.
     */
    public void saveChannelWithItems(RssChannel iss) {
        insertChannel(iss);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL(String.format(Locale.US, "DELETE FROM %1$s WHERE %2$s=%3$s", "rssitems", "channel", DatabaseUtils.sqlEscapeString(String.valueOf(iss.id))));

        for (int i = 0; i < iss.getItemCount(); i++) {
            RssItem item = iss.getItem(i);

            ContentValues ci = new ContentValues();
            ci.put("channel", item.channel.id);
            ci.put("title", item.title);
            ci.put("link", item.link);
            ci.put("description", item.description);
            ci.put("guid", item.getGuid());
            long publishingTime = item.pubDate;
            ci.put("pubdate", publishingTime);

            // An item image without an id uses the item guid as its key.
            if (saveChannelImage(item.image, item.getGuid())) {
                ci.put("image", item.image.id);
            }

            ci.put("category", item.category);
            ci.put("read_date", item.readDate);
            // The 0-based index becomes the item order used by the ORDER BY in buildChannelQuery.
            ci.put("list_position", i);

            dbHelper.getWritableDatabase().insertWithOnConflict("rssitems", null, ci, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

}
