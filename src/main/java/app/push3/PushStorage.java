/*
 * Stores push subscriptions in the "push" storage profile as flat string entries keyed
 * "<id>.<FIELD>", plus a comma-separated IDLIST entry that keeps each known id once, with the most
 * recently saved first. save writes a subscription's fields and load rebuilds the object from the
 * same keys. Both choose between two layouts, Subscription or GenericPushAbo, by the
 * isPushHciEnabled flag, so that flag must match between writing and reading. removeEntry deletes
 * an id's keys and saveMessages rewrites its indexed message entries. Each of these write paths,
 * and updateTimestamp, ends in updateTotals, which reloads every non-silent subscription to
 * recompute two total counters.
 */
package app.push3;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import app.push.subscription.Connection;
import app.push.subscription.GenericPushAbo;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.ResourceLookup;
import app.push.subscription.PushSubscription;
import app.push.subscription2.Subscription;
import app.connection.ConnectionRequest;
import app.core.push.message.PushMessage;
import app.connection.json.ConnectionJson;
import app.connection.json.JsonLeg;
import app.events.request.ConnectionRequestBase;
import app.storage.SharedPrefsStorage;
import app.storage.Storage;
import app.util.AppUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.talnolor.app.MainConfig;
import de.talnolor.data.Location;

import java.util.Arrays;
import java.util.Vector;

/**
 * Has no fields. All state lives in the push profile, and most methods lock the PushStorage class
 * monitor, which is reentrant, so nested calls such as load calling isStored do not deadlock.
 */
public class PushStorage {
    /**
     * Moves id to the front of IDLIST and drops any other copy of it. For example, list "b,a,c"
     * with id "a" gives prevIds [b,c], then [a,b,c], then "a,b,c".
     */
    public static void prependIdToList(Storage storage, String id) {
        String[] idList = AppUtils.splitString(storage.getString("IDLIST"), ",");
        String newList;

        // A list with no elements or an empty first element counts as empty, so the new list is
        // just the id.
        if ((idList.length == 0) || (idList[0].length() == 0)) {
            newList = id;
        } else {
            newList = id;
            Vector<String> prevIds = new Vector<>();

            // cleanup old list
            for (int i = 0; i < idList.length; i++) {
                if (!idList[i].equals(id)) {
                    prevIds.addElement(idList[i]);
                }
            }

            prevIds.insertElementAt(id, 0);
            // Starts at 1 because newList already begins with the id that was inserted at index 0.
            for (int i = 1; i < prevIds.size(); i++) {
                newList = newList + "," + prevIds.elementAt(i);
            }
        }

        storage.putString("IDLIST", newList);
    }

    /**
     * Resets the push profile through SharedPrefsStorage; which data that clears is decided by
     * reset, not here.
     */
    public static void refresh() {
        ((SharedPrefsStorage) AppUtils.getProfileByName("push")).reset();
    }

    /**
     * @param context not used
     * @param id      id of the push subscription
     * @return if there is already a subscription for this id
     */
    public static synchronized boolean isStored(Context context, String id) {
        // Checks only IDLIST membership. An id whose field keys exist but which is absent from the
        // list counts as not stored.
        return getIds(context).contains(id);
    }

    /**
     * @param context not used
     * @param id      id of the removed push subscription
     */
    public static void removeEntry(Context context, String id) {
        synchronized (PushStorage.class) {
            Storage storage = AppUtils.getProfileByName("push");
            // Reads the list straight from prefs with a null default, so a profile that has never
            // stored an id returns early and removes nothing.
            String idList = ((SharedPrefsStorage) storage).prefs.getString("IDLIST", null);
            if (idList == null) {
                return;
            }

            // Wrapping the list in commas makes only whole ids match. For example, with list
            // "a,b,c" and id "b": ",a,b,c," becomes ",a,c,", then " a c ", then "a c" after trim,
            // then "a,c". The space round trip strips the leading and trailing separators, so an
            // id containing a space would be split apart.
            String newIdList = ("," + idList + ",").replace("," + id + ",", ",").replace(",", " ").trim().replace(" ", ",");

            ((SharedPrefsStorage) storage).prefs.edit().putString("IDLIST", newIdList).apply();
            // Removes each fixed per-id key that save or saveMessages can write. Removing a key
            // that is absent is harmless, so no existence checks are needed.
            storage.remove(id + ".JSON");
            storage.remove(id + ".CHECKSUM");
            storage.remove(id + ".CHECKSUMANYDAY");
            storage.remove(id + ".CONNECTION");
            storage.remove(id + ".RP");
            storage.remove(id + ".VTAGETEXT");
            storage.remove(id + ".TIMESTAMP");
            storage.remove(id + ".status");
            storage.remove(id + ".PARTDESC");
            storage.remove(id + ".PAUSE");
            storage.remove(id + ".SELECTEDWEEKDAYS");
            storage.remove(id + ".MONITORFLAGS");
            storage.remove(id + ".LEADTIME");
            storage.remove(id + ".INITIALDELAY");
            storage.remove(id + ".NAVIGATIONABO");
            storage.remove(id + ".SILENTABO");
            storage.remove(id + ".NOSOUND");
            storage.remove(id + ".JOURNEY");
            storage.remove(id + ".STARTSTATION");
            storage.remove(id + ".DESTINATIONSTATION");
            storage.remove(id + ".REGION");
            storage.remove(id + ".REGIONNAME");
            storage.remove(id + ".JNYSTARTTIME");
            storage.remove(id + ".JNYDESTTIME");
            storage.remove(id + ".NO_RT_INFO_MSG");

            // Message entries are indexed from 0. The loop stops at the first index that has no
            // MESSAGE key, removing the RELEVANTDATE and RECEIVED entries that go with each index.
            int c = 0;
            storage.remove(id + ".COUNT");
            while (storage.contains(id + ".MESSAGE." + c)) {
                storage.remove(id + ".MESSAGE." + c);
                storage.remove(id + ".RELEVANTDATE." + c);
                storage.remove(id + ".RECEIVED." + c);
                ++c;
            }

            // Recomputes the totals so the removed subscription no longer counts. This runs while
            // the class lock is still held.
            updateTotals(context);
        }
    }

    /**
     * Finds the non-silent subscription that matches a connection, or returns null. Only ids from
     * getActiveIds are checked, so silent subscriptions never match.
     */
    public static String findIdByChecksum(Context context, Connection connection) {
        synchronized (PushStorage.class) {
            if (MainConfig.instance2.isPushHciEnabled()) {
                String connectionKey = connection.getChecksum();
                String connectionTag = connection.getAnyDayChecksum();

                Vector<String> idList = getActiveIds(context);
                Storage storage = AppUtils.getProfileByName("push");
                String weekdaysConnectionTag = null;
                for (int i = 0; i < idList.size(); i++) {
                    String weekdayKey = idList.get(i) + ".SELECTEDWEEKDAYS";
                    String weekdays = storage.getString(weekdayKey);
                    // no weekday selected: the exact checksum has to match
                    if (connectionKey.equals(storage.getString(idList.get(i) + ".CHECKSUM")) & "0000000".equals(weekdays)) {
                        return idList.get(i);
                    } else if (connectionTag.equals(storage.getString(idList.get(i) + ".CHECKSUMANYDAY")) &&(weekdays.charAt(connection.getDate().getWeekday() % 7) == '1')) {
                        weekdaysConnectionTag = idList.get(i);
                    }
                }
                // Reached only when no exact match was found. It holds the last weekday match, or
                // null.
                return weekdaysConnectionTag;
            } else {
                // In this mode the any-day checksum is compared against CHECKSUM, which save fills
                // from getConnectionTag in the same mode. The first id in list order that matches
                // wins.
                String connectionKey = connection.getAnyDayChecksum();
                Vector<String> idList = getActiveIds(context);
                Storage storage = AppUtils.getProfileByName("push");
                for (int i = 0; i < idList.size(); i++) {
                    String value = idList.get(i) + ".CHECKSUM";
                    if (connectionKey.equals(storage.getString(value))) {
                        return idList.get(i);
                    }
                }
                return null;
            }
        }
    }

    /**
     * Returns a new Vector of the ids in IDLIST order, or an empty one when the list is unset or
     * empty. Callers may change it without touching storage.
     */
    public static synchronized Vector<String> getIds(Context context) {
        Vector<String> result = new Vector<>();

        String[] idList = AppUtils.splitString(((SharedPrefsStorage) AppUtils.getProfileByName("push")).prefs.getString("IDLIST", null), ",");
        if ((idList.length > 0) && (idList[0].length() > 0)) {
            for (int i = 0; i < idList.length; i++) {
                result.addElement(idList[i]);
            }
        }

        return result;
    }

    public static synchronized Vector<String> getActiveIds(Context context) {
        Vector<String> result = new Vector<>();

        String[] idList = AppUtils.splitString(((SharedPrefsStorage) AppUtils.getProfileByName("push")).prefs.getString("IDLIST", null), ",");
        if ((idList.length > 0) && (idList[0].length() > 0)) {
            for (int i = 0; i < idList.length; i++) {
                // isSilent re-reads IDLIST for each id. The lock is reentrant, so this nested call
                // is allowed while the list is being walked.
                if (!isSilent(context, idList[i]))
                    result.addElement(idList[i]);
            }
        }

        return result;
    }

    /**
     * @param context not used
     * @param id      id of the push subscription
     * @return data of the push subscription
     */
    public static PushSubscription load(Context context, String id) {
        // Returns null for an id that is not in IDLIST. Otherwise it builds the subscription type
        // chosen by the current config flag.
        synchronized (PushStorage.class) {
            if (!isStored(context, id)) {
                return null;
            }

            Storage storage = AppUtils.getProfileByName("push");
            if (!MainConfig.getInstance().isPushHciEnabled()) {
                // These five keys are read without a try block, unlike the optional fields below.
                // Each optional field has its own try, so one missing or malformed entry leaves
                // only that property unset.
                String partdesc = storage.getString(id + ".status");
                String jsonText = storage.getString(id + ".JSON");
                String conText = storage.getString(id + ".RP");
                String vtaText = storage.getString(id + ".VTAGETEXT");
                String checksum = storage.getString(id + ".CHECKSUM");
                ConnectionRequest connectionRequestBase = ConnectionRequestBase.fromJson(ConnectionRequest.class, conText);

                Subscription result = new Subscription(partdesc, jsonText, connectionRequestBase, vtaText, checksum);

                try {
                    // dateTime used as timeStamp
                    TalnolorDateTime dateTime = new TalnolorDateTime();
                    dateTime.setMillis(Long.parseLong(storage.getString(id + ".TIMESTAMP")));
                    result.setLastSent(dateTime);
                } catch (Exception e) {
                }

                try {
                    // COUNT gives the number of indexed entries. For example, COUNT "2" reads
                    // RECEIVED.0 and RECEIVED.1 as millis into times, and MESSAGE.0 and MESSAGE.1
                    // into names, keeping the two lists parallel. Any failure, such as a missing
                    // RECEIVED entry, discards both lists.
                    int c = Integer.parseInt(storage.getString(id + ".COUNT"));

                    Vector<TalnolorDateTime> times = new Vector<TalnolorDateTime>();
                    Vector<String> names = new Vector<String>();
                    for (int i = 0; i < c; i++) {
                        Long timestamp = Long.parseLong(storage.getString(id + ".RECEIVED." + i));
                        TalnolorDateTime datetime = new TalnolorDateTime();
                        datetime.setMillis(timestamp);
                        times.add(datetime);
                        names.add(storage.getString(id + ".MESSAGE." + i));
                    }

                    result.setStopsAndNames(times, names);
                } catch (Exception e) {
                    result.setStopsAndNames(null, null);
                }
                try {
                    result.setSubscriptionName(storage.getString(id + ".PARTDESC"));
                } catch (Exception e) {
                }

                try {
                    // PAUSE holds whole minutes, which save writes from getPause().getMinutes(),
                    // and it is turned back into a value through the int constructor.
                    int pause = Integer.parseInt(storage.getString(id + ".PAUSE"));
                    result.setPause(new TalnolorDateTime(pause));
                } catch (Exception e) {
                }

                try {
                    result.setConnection(ConnectionJson.parseConnection(storage.getString(id + ".CONNECTION")));
                } catch (Exception e) {
                }

                try {
                    result.setNavigationAbo("1".equals(storage.getString(id + ".NAVIGATIONABO")));
                } catch (Exception e) {
                }

                try {
                    // In this mode the SILENTABO flag is loaded as expired. In the other branch it
                    // is loaded as repeating, which is what save writes it from.
                    result.setExpired("1".equals(storage.getString(id + ".SILENTABO")));
                } catch (Exception e) {
                }

                result.setId(id);

                return result;
            } else {
                // Fields that belong to construction go through the builder before build(). The
                // rest are set on the built object afterwards, each in its own try.
                GenericPushAbo.Builder builder = new GenericPushAbo.Builder();
                builder.withLabel(storage.getString(id + ".status"));
                try {
                    builder.withSubscriptionName(storage.getString(id + ".PARTDESC"));
                } catch (Exception e) {
                }
                try {
                    builder.withConnection(ConnectionJson.parseConnection(storage.getString(id + ".CONNECTION")));
                } catch (Exception e) {
                }
                try {
                    // JOURNEY is the JSON text that save writes from JsonLeg.asJson(). It is
                    // parsed with Gson and wrapped in a new JsonLeg.
                    JsonObject jsonObject = new JsonParser().parse(storage.getString(id + ".JOURNEY")).getAsJsonObject();
                    builder.withJourney(new JsonLeg(jsonObject));
                } catch (Exception e) {
                }
                try {
                    builder.withFromLocation(Location.createLocation(storage.getString(id + ".STARTSTATION")));
                } catch (Exception e) {
                }
                try {
                    builder.withToLocation(Location.createLocation(storage.getString(id + ".DESTINATIONSTATION")));
                } catch (Exception e) {
                }
                try {
                    builder.withKind(Integer.parseInt(storage.getString(id + ".REGION")));
                } catch (Exception e) {
                }
                try {
                    builder.withTitle(storage.getString(id + ".REGIONNAME"));
                } catch (Exception e) {
                }
                try {
                    TalnolorDateTime stime = new TalnolorDateTime();
                    stime.setMillis(Long.parseLong(storage.getString(id + ".JNYSTARTTIME")));
                    builder.withEarliest(stime);
                } catch (Exception e) {
                }
                try {
                    TalnolorDateTime dtime = new TalnolorDateTime();
                    dtime.setMillis(Long.parseLong(storage.getString(id + ".JNYDESTTIME")));
                    builder.withLatest(dtime);
                } catch (Exception e) {
                }

                try {
                    String conText = storage.getString(id + ".RP");
                    builder.withRequest(ConnectionRequestBase.fromJson(ConnectionRequest.class, conText));
                } catch (Exception e) {
                }

                try {
                    String subscribedChannels = storage.getString(id + ".SUBSCRIBEDCHANNELS");
                    // An empty or missing value is skipped, so it never becomes a single empty
                    // attribute. The ';' separator matches the TextUtils.join in save.
                    if (!TextUtils.isEmpty(subscribedChannels)) {
                        builder.withAttributes(Arrays.asList(subscribedChannels.split(";")));
                    }
                } catch (Exception e) {
                }

                GenericPushAbo result = builder.build();

                try {
                    int c = Integer.parseInt(storage.getString(id + ".COUNT"));

                    Vector<TalnolorDateTime> times = new Vector<TalnolorDateTime>();
                    Vector<String> names = new Vector<String>();
                    for (int i = 0; i < c; i++) {
                        Long timestamp = Long.parseLong(storage.getString(id + ".RECEIVED." + i));
                        TalnolorDateTime datetime = new TalnolorDateTime();
                        datetime.setMillis(timestamp);
                        times.add(datetime);
                        names.add(storage.getString(id + ".MESSAGE." + i));
                    }

                    result.setTimes(times, names);
                } catch (Exception e) {
                    result.setTimes(null, null);
                }
                try {
                    TalnolorDateTime dateTime = new TalnolorDateTime();
                    dateTime.setMillis(Long.parseLong(storage.getString(id + ".TIMESTAMP")));
                    result.setLastSent(dateTime);
                } catch (Exception e) {
                }
                try {
                    int pause = Integer.parseInt(storage.getString(id + ".PAUSE"));
                    result.setPause(new TalnolorDateTime(pause));
                } catch (Exception e) {
                }
                try {
                    result.addFilter(storage.getString(id + ".MONITORFLAGS"));
                } catch (Exception e) {
                }
                try {
                    // LEADTIME maps to priority, INITIALDELAY to count and NO_RT_INFO_MSG to
                    // index, mirroring the keys save writes them to.
                    result.setPriority(Integer.parseInt(storage.getString(id + ".LEADTIME")));
                } catch (Exception e) {
                }
                try {
                    result.setCount(Integer.parseInt(storage.getString(id + ".INITIALDELAY")));
                } catch (Exception e) {
                }
                try {

                    result.setIndex(Integer.parseInt(storage.getString(id + ".NO_RT_INFO_MSG")));
                } catch (Exception e) {
                }
                try {
                    // Expects one character per weekday, with '1' meaning selected. For example,
                    // "1010000" gives true only at indexes 0 and 2. A string shorter than 7 or a
                    // missing value throws, and then setWeekdays is skipped.
                    String selectedWeekdays = storage.getString(id + ".SELECTEDWEEKDAYS");
                    boolean[] weekdays = new boolean[7];
                    for (int i = 0; i < weekdays.length; i++) {
                        boolean selected = selectedWeekdays.charAt(i) == '1';
                        weekdays[i] = selected;
                    }
                    result.setWeekdays(weekdays);
                } catch (Exception e) {
                }
                try {
                    result.setNavigationAbo("1".equals(storage.getString(id + ".NAVIGATIONABO")));
                } catch (Exception e) {
                }
                try {
                    result.setRepeating("1".equals(storage.getString(id + ".SILENTABO")));
                } catch (Exception e) {
                }
                try {
                    // The NOSOUND flag, which save writes from isNoSound, is loaded into
                    // setActive.
                    result.setActive("1".equals(storage.getString(id + ".NOSOUND")));
                } catch (Exception e) {
                }
                result.setId(id);

                return result;
            }
        }
    }

    /**
     * Writes one character per array element, '1' for true and '0' for false. For example,
     * {true,false,true,false,false,false,false} gives "1010000". The length follows the array, and
     * load and findIdByChecksum read exactly seven characters.
     */
    public static String weekdaysToString(boolean[] weekdays) {
        StringBuilder builder = new StringBuilder();
        for (boolean day: weekdays) {
            if (day) {
                builder.append("1");
            } else {
                builder.append("0");
            }
        }
        return builder.toString();
    }

    /**
     * @param context not used
     * @param id      id of the subscription
     * @return true if the alert is silent
     */
    public static boolean isSilent(Context context, String id) {
        // Treats an unknown id, or a storage read that throws, as not silent. Only the exact value
        // "1" counts as silent.
        synchronized (PushStorage.class) {
            if (!isStored(context, id)) {
                return false;
            }

            Storage storage = AppUtils.getProfileByName("push");
            try {
                return "1".equals(storage.getString(id + ".SILENTABO"));
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Whether the notification of the subscription (or news feed) with this push id is still on
     * screen: its notification id is looked up among the app's active notifications.
     *
     * @param context context to reach the notification manager
     * @param pushId  push id of the message
     * @return true if the notification is currently shown
     */
    public static boolean isNotificationShown(Context context, String pushId) {
        // A null push id or a missing notification service both report that nothing is shown.
        if (pushId == null) {
            return false;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return false;
        }
        int id = PushMessage.notificationIdOf(pushId);
        // Matches on the numeric notification id alone, so any active notification of the app with
        // that id counts, whatever its tag.
        for (StatusBarNotification shown : nm.getActiveNotifications()) {
            if (shown.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * update the stored timestamp of the push subscription
     *
     * @param context not used
     * @param id      id of the push subscription
     * @return new timestamp
     */
    public static TalnolorDateTime updateTimestamp(Context context, String id) {
        synchronized (PushStorage.class) {
            Storage storage = AppUtils.getProfileByName("push");

            // Takes the time from the stored subscription's getLastTime. When the id is not
            // stored, it uses a freshly constructed TalnolorDateTime instead.
            PushSubscription alert = load(context, id);
            TalnolorDateTime dt;

            if (alert != null)
                dt = alert.getLastTime();
            else
                dt = new TalnolorDateTime();

            // Stores the time as epoch millis in text, the format load parses back with
            // Long.parseLong.
            storage.putString(id + ".TIMESTAMP", Long.toString(dt.getMillis()));
            updateTotals(context);

            return dt;
        }
    }

    /**
     * set line abo count
     *
     * @param c number of line abos
     */
    public static synchronized void setLineAboCount(int c) {
        // Stores the count as a decimal string under a profile-wide key that is not tied to any
        // subscription id.
        Storage storage = AppUtils.getProfileByName("push");
        ((SharedPrefsStorage) storage).prefs.edit().putString("LINE_ABO_COUNT", String.valueOf(c)).apply();
    }

    /**
     * save messages to storage
     *
     * @param context unused
     * @param data    messages that should be saved
     */
    public static void saveMessages(Context context, ResourceLookup data) {
        synchronized (PushStorage.class) {
            Storage storage = AppUtils.getProfileByName("push");
            // Each name in data is treated as a subscription id. Names that are not in IDLIST, or
            // that have a null value, are skipped, so no keys are created for unknown
            // subscriptions.
            Vector<String> streamIds = data.getNames();
            for (int i = 0; i < streamIds.size(); i++) {
                String streamId = streamIds.get(i);

                if (isStored(context, streamId) && data.getValue(streamId) != null) {
                    storage.putString(streamId + ".status", data.getValue(streamId));
                    // COUNT is written before the entries so it matches the loop bound. A null
                    // message or date at an index leaves any older value at that index in place.
                    storage.putString(streamId + ".COUNT", "" + data.getIndex(streamId));
                    for (int j = 0; j < data.getIndex(streamId); j++) {
                        String message = data.getString2(streamId, j);
                        if (message != null) {
                            storage.putString(streamId + ".MESSAGE." + j, message);
                        }

                        TalnolorDateTime tmp = data.getFirstLocation(streamId, j);
                        if (tmp != null) {
                            storage.putString(streamId + ".RECEIVED." + j, "" + tmp.getMillis());
                        }

                        tmp = data.getLocation(streamId, j);
                        if (tmp != null) {
                            storage.putString(streamId + ".RELEVANTDATE." + j, "" + tmp.getMillis());
                        }
                    }

                    // Clears entries left over from an earlier, longer list. For example, going
                    // from 5 messages to 3 writes indexes 0 to 2, removes 3 and 4, and stops at
                    // the missing index 5.
                    int j = data.getIndex(streamId);
                    while (storage.contains(streamId + ".MESSAGE." + j)) {
                        storage.remove(streamId + ".MESSAGE." + j);
                        storage.remove(streamId + ".RELEVANTDATE." + j);
                        storage.remove(streamId + ".RECEIVED." + j);
                        ++j;
                    }
                }
            }

            // Recomputes the totals from the new message data while still holding the class lock.
            updateTotals(context);
        }
    }

    /**
     * save connection into sharedpref storage
     *
     * @param context context reference
     * @param id      id of push message
     * @param alert   push message item
     */
    public static void save(Context context, String id, PushSubscription alert) {
        synchronized (PushStorage.class) {
            // The id is set on the object and moved to the front of IDLIST before any field is
            // written.
            alert.setId(id);
            Storage storage = AppUtils.getProfileByName("push");
            prependIdToList(storage, id);

            if (!MainConfig.getInstance().isPushHciEnabled()) {
                // The alert must be a Subscription when the flag is off and a GenericPushAbo when
                // it is on, or this cast throws a ClassCastException. load relies on the same flag
                // to pick the type.
                Subscription sub = (Subscription) alert;
                storage.putString(id + ".JSON", sub.getJsonText());
                // Most fields follow a put-when-present, remove-when-absent pattern so values from
                // an earlier save do not survive. CHECKSUM, VTAGETEXT and PARTDESC are written
                // only when present and never removed here, so older values stay.
                if (sub.getPause() != null) {
                    storage.putString(id + ".PAUSE", (sub.getPause().getMinutes() + ""));
                } else {
                    storage.remove(id + ".PAUSE");
                }
                if (sub.getConnectionTag() != null) {
                    storage.putString(id + ".CHECKSUM", sub.getConnectionTag());
                }
                if (sub.getOrigin() != null) {
                    storage.putString(id + ".VTAGETEXT", sub.getOrigin());
                }
            } else {
                GenericPushAbo sub = (GenericPushAbo) alert;
                if (sub.getPause() != null) {
                    storage.putString(id + ".PAUSE", (sub.getPause().getMinutes() + ""));
                } else {
                    storage.remove(id + ".PAUSE");
                }

                if (alert.getConnectionKey() != null) {
                    storage.putString(id + ".CHECKSUM", sub.getConnectionKey());
                }
                if (alert.getConnectionKey() != null) {
                    // used for ChecksumAnyDay
                    storage.putString(id + ".CHECKSUMANYDAY", sub.getConnectionTag());
                }
                boolean[] weekdays = sub.getWeekdays();
                String selectedWeekdays = weekdaysToString(weekdays);
                // Always stored, one character per weekday, and read back by findIdByChecksum and
                // by load.
                storage.putString(id + ".SELECTEDWEEKDAYS", selectedWeekdays);

                // Joins the filters with commas. For example, ["a","b"] becomes "a,b", and an
                // empty vector stores an empty string. load passes the whole string to a single
                // addFilter call.
                StringBuffer sb = new StringBuffer();
                Vector<String> filters = sub.getFilters();
                if (filters != null) {
                    for (int i = 0; i < filters.size(); i++) {
                        if (i > 0) {
                            sb.append(",");
                        }
                        sb.append(filters.get(i));
                    }
                    storage.putString(id + ".MONITORFLAGS", sb.toString());
                } else {
                    storage.remove(id + ".MONITORFLAGS");
                }

                storage.putString(id + ".INITIALDELAY", "" + sub.getCount());
                storage.putString(id + ".LEADTIME", "" + sub.getPriority());

                if (sub.getFromLocation() != null) {
                    storage.putString(id + ".STARTSTATION", sub.getFromLocation().getLocationAsString());
                } else {
                    storage.remove(id + ".STARTSTATION");
                }
                if (sub.getToLocation() != null) {
                    storage.putString(id + ".DESTINATIONSTATION", sub.getToLocation().getLocationAsString());
                } else {
                    storage.remove(id + ".DESTINATIONSTATION");
                }
                if (sub.getEarliest() != null) {
                    storage.putString(id + ".JNYSTARTTIME", "" + sub.getEarliest().getMillis());
                } else {
                    storage.remove(id + ".JNYSTARTTIME");
                }
                if (sub.getLatest() != null) {
                    storage.putString(id + ".JNYDESTTIME", "" + sub.getLatest().getMillis());
                } else {
                    storage.remove(id + ".JNYDESTTIME");
                }
                // A value of -1 marks kind or index as absent, so the key is removed. load then
                // skips the failed parse and leaves that property unset.
                if (sub.getKind() != -1) {
                    storage.putString(id + ".REGION", "" + sub.getKind());
                } else {
                    storage.remove(id + ".REGION");
                }

                if (sub.getIndex() != -1) {
                    storage.putString(id + ".NO_RT_INFO_MSG", "" + sub.getIndex());
                } else {
                    storage.remove(id + ".NO_RT_INFO_MSG");
                }


                if (sub.getTitle() != null) {
                    storage.putString(id + ".REGIONNAME", "" + sub.getTitle());
                } else {
                    storage.remove(id + ".REGIONNAME");
                }
                if (alert.isNoSound()) {
                    storage.putString(id + ".NOSOUND", "1");
                } else {
                    storage.remove(id + ".NOSOUND");
                }
            }

            if (alert.getJourney() != null) {
                // The journey is stored as JSON text that load parses back into a JsonLeg.
                storage.putString(id + ".JOURNEY", new JsonLeg(alert.getJourney()).asJson().toString());
            } else {
                storage.remove(id + ".JOURNEY");
            }
            if (alert.getConnection() != null) {
                storage.putString(id + ".CONNECTION", ConnectionJson.toJson(alert.getConnection()));
            } else {
                storage.remove(id + ".CONNECTION");
            }
            if (alert.getRequest() != null) {
                // The RP entry is what load reads back through ConnectionRequestBase.fromJson.
                storage.putString(id + ".RP", "" + alert.getRequest().getHash());
            } else {
                storage.remove(id + ".RP");
            }
            if (alert.getLastSent() != null) {
                storage.putString(id + ".TIMESTAMP", "" + alert.getLastSent().getMillis());
            } else {
                storage.remove(id + ".TIMESTAMP");
            }
            // The label is always written and is read back as the subscription's label or status.
            storage.putString(id + ".status", alert.getLabel());

            if (alert.getSubscriptionName() != null) {
                storage.putString(id + ".PARTDESC", alert.getSubscriptionName());
            }
            if (alert.isNavigationAbo()) {
                storage.putString(id + ".NAVIGATIONABO", "1");
            } else {
                storage.remove(id + ".NAVIGATIONABO");
            }
            if (alert.isRepeating()) {
                storage.putString(id + ".SILENTABO", "1");
            } else {
                storage.remove(id + ".SILENTABO");
            }
            // Channels are joined with ';', and load splits on the same character. An empty
            // attribute list stores an empty string, which load skips.
            storage.putString(id + ".SUBSCRIBEDCHANNELS", TextUtils.join(";", alert.getAttributes()));
            // Recomputes the totals so the saved subscription's counts are included before the
            // lock is released.
            updateTotals(context);
        }
    }

    /**
     * Not locked itself; the getActiveIds and load calls it makes take the class lock. It reloads
     * every non-silent subscription, so its cost grows with the number of subscriptions. Silent
     * ones add nothing to either total.
     */
    public static void updateTotals(Context context) {
        Vector<String> ids = getActiveIds(context);

        int totalNewEventCount = 0;
        int totalEventCount = 0;

        for (String id : ids) {
            PushSubscription alert = load(context, id);
            if (alert != null) {
                // The new-event total sums countDueTimes, while the overall total sums
                // getTimeCount, across all active subscriptions.
                totalNewEventCount += alert.countDueTimes();
                totalEventCount += alert.getTimeCount();
            }
        }

        // Both totals are stored as decimal strings through two separate edits, one per key.
        Storage storage = AppUtils.getProfileByName("push");
        ((SharedPrefsStorage) storage).prefs.edit().putString("TOTAL_NEW_EVENT_COUNT", String.valueOf(totalNewEventCount)).apply();
        ((SharedPrefsStorage) storage).prefs.edit().putString("TOTAL_EVENT_COUNT", String.valueOf(totalEventCount)).apply();
    }
}
