/*
 * Renders a home-screen widget that lists upcoming connections for a stored ConnectionRequest.
 * updateViews sets the request to now and calls loadConnection, which uses cached HCI bytes under
 * the widget id when they are fresh, otherwise an online fetch, otherwise the offline or schedule
 * search. fetchConnections drives a ConnectionLoader through a ConnectionHelper and pages until
 * enough results arrive. fillConnectionList then adds one entry per connection that has not yet
 * departed, with section icons, platform, realtime notice, start delay and times. The loader field
 * carries the latest fetch's error to updateViews.
 */
package app.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import app.common.ProductIcon;
import app.common.StopTimeFormatter;
import app.connection.ConnectionLoader;
import app.connection.ConnectionRequest;
import app.connection.OnlineLoader;
import app.connection.ScheduleConnectionRequestService;
import app.connection.StubConnectionRequestService;
import app.core.AppConfig;
import app.talnolor.journey.ConnectionResult;
import app.hci.util.HciUtils;
import app.push.subscription.Connection;
import app.push.subscription.ConnectionList;
import app.push.subscription.ExtendedSection;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.Leg;
import app.push.subscription.TransportSection;
import app.request.task.HciClient;
import app.storage.SharedPrefsStorage;
import app.storage.Storage;
import app.util.AppUtils;

import de.talnolor.app.MainConfig;
import de.talnolor.common.R;
import de.talnolor.data.TalnolorDataTypes.Alternatives;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.data.TalnolorDataTypes.ProblemState;
import de.talnolor.data.Platform;
import de.talnolor.hci.model.HCIResult;
import de.talnolor.tracking.Webbug;

import java.util.Calendar;

public class ConnectionWidget extends AbstractWidget<ConnectionRequest> {
    public ConnectionHelper loader;
    /**
     * Number of rows is the widget height divided by the minimum row height, minus one, but at
     * least 2. For example, 400 px / 60 px = 6 gives 5, while 100 px / 60 px = 1 gives 0, which is
     * raised to 2. Field initializers run after the AbstractWidget constructor, so context and
     * widgetId are read as it left them.
     */
    public int maxConnections = Math.max(2, (AppUtils.getWidgetHeight(this.context, this.widgetId) / this.context.getResources().getDimensionPixelSize(R.dimen.haf_widget_connection_line_min_height)) - 1);

    public ConnectionWidget(Context context, int widgetId, ConnectionRequest connectionRequest) {
        super(context, widgetId, connectionRequest);
    }

    @Override
    public boolean isAvailable() {
        // Runs a full offline or schedule search and counts any non-null list as available, even
        // an empty one.
        return fetchConnections(false) != null;
    }

    /**
     * A refresh is due when the position is unknown (-1), there is no list, or fewer than
     * maxConnections entries remain from index. For example, with 6 entries, index 3 and 4 rows, 3
     * + 4 = 7 > 6, so a refresh is due.
     */
    public final boolean needsRefresh(ConnectionList connectionList, int index) {
        return index == -1 || connectionList == null || index + this.maxConnections > connectionList.getCount();
    }

    public final ConnectionList loadConnection(TalnolorDateTime talnolorDateTime, RemoteViews remoteViews) {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("prefer", 0);
        // Before any online update this value is 0, so validUntil falls five minutes after the
        // epoch and cached bytes are never used. For example, a last online time of 10:02:30 gives
        // 10:07:30, floored to 10:07:00.
        long lastOnline = sharedPreferences.getLong("lastonline", 0L);
        // cached entries are valid for five minutes after the last online update, rounded to full minutes
        long validUntil = (300000L + lastOnline) / 60000L * 60000L;
        Storage profileByName = AppUtils.getProfileByName("widgetentries");
        SharedPrefsStorage storage = (SharedPrefsStorage) profileByName;
        boolean loadedOnline = true;

        ConnectionList connectionList = null;
        byte[] bytes = storage.getBytes(String.valueOf(this.widgetId));
        int index = -1;
        // The cache is read only when bytes exist, the current time is before validUntil and HCI
        // is enabled.
        if (bytes != null && System.currentTimeMillis() < validUntil && AppConfig.instance.isHciEnabled()) {
            try {
                HCIResult result = new HciClient(this.context).parseResult(bytes);
                ConnectionResult connectionResult = new ConnectionResult(this.request, result);
                connectionList = connectionResult;
                try {
                    // A result of 0 does not prove the first cached connection is still ahead. Its
                    // day is compared with today and, on the same day, its departure time with
                    // getHourMinute(). A past first connection leaves index at -1, which forces a
                    // refresh.
                    int foundIndex = HciUtils.findIndexAfter(connectionList, talnolorDateTime);
                    if (foundIndex == 0) {
                        int daysSince1980 = talnolorDateTime.daysSince1980();
                        int hourMinute = talnolorDateTime.getHourMinute();
                        int day = connectionResult.getConnection(0).getDate().getDay();
                        index = (day > daysSince1980 || (day == daysSince1980 && connectionResult.getConnection(0).getDepartureStop().getDepartureTime() >= hourMinute)) ? 0 : -1;
                    } else {
                        index = foundIndex;
                    }
                } catch (Exception ignored) {
                    // keep the cached list, its position stays unknown
                }
            } catch (Exception ignored) {
                // unreadable cache entry
            }
        }
        // Fetches online only when a refresh is due and either online widgets are enabled or there
        // has never been an online update. The cache entry is removed first, so a failed fetch
        // leaves no stale bytes. Success marks the widget as updated online and sets index to 0.
        if (needsRefresh(connectionList, index) && (AppConfig.instance.isOnlineWidgets() || lastOnline == 0L)) {
            storage.remove(String.valueOf(this.widgetId));
            connectionList = fetchConnections(true);
            if (connectionList != null) {
                this.updatedOnline = true;
                Webbug.trackEvent("connection-request");
                index = 0;
            } else {
                loadedOnline = false;
            }
        } else {
            loadedOnline = false;
        }
        // With online widgets off, a refresh that is still due falls back to the offline or
        // schedule search and labels the widget offline. This can replace a list just fetched
        // online that has fewer than maxConnections entries. A Throwable from that search keeps
        // the previous list.
        if (needsRefresh(connectionList, index) && !AppConfig.instance.isOnlineWidgets()) {
            storage.remove(String.valueOf(this.widgetId));
            try {
                connectionList = fetchConnections(false);
                remoteViews.setTextViewText(de.talnolor.android.R.id.widget_top_update, this.context.getResources().getString(R.string.haf_widget_offline));
            } catch (Throwable ignored) {
                // offline data is optional
            }
        } else if (loadedOnline) {
            // The update time is shown only after a successful online load.
            remoteViews.setTextViewText(de.talnolor.android.R.id.widget_top_update, AppUtils.formatTime(this.context, talnolorDateTime));
        }
        return connectionList;
    }

    /**
     * Each call stores a new ConnectionHelper in loader, so updateViews sees the error of the
     * latest fetch. If the helper is not done after refreshAll, notifyListeners is called once
     * before its list is read.
     */
    public final ConnectionList fetchConnections(boolean online) {
        ConnectionLoader connectionLoader;
        if (online) {
            connectionLoader = new OnlineLoader(this.context, this.request);
        } else if (MainConfig.instance.isOfflineSearchEnabled()) {
            connectionLoader = new StubConnectionRequestService(this.context, this.request);
        } else {
            connectionLoader = new ScheduleConnectionRequestService(this.context, this.request);
        }
        this.loader = new ConnectionHelper(this.widgetId);
        connectionLoader.addListener(this.loader);
        connectionLoader.refreshAll();
        if (!this.loader.isDone()) {
            connectionLoader.notifyListeners();
        }
        ConnectionList connectionList = this.loader.connectionList;
        if (connectionList == null) {
            return null;
        }
        // load more connections until enough are available or nothing new arrives
        while (connectionList.getCount() < this.maxConnections + 2) {
            int count = connectionList.getCount();
            connectionLoader.loadLater();
            if (!this.loader.isDone() || connectionList.getCount() <= count) {
                break;
            }
        }
        return connectionList;
    }

    public final void fillConnectionList(RemoteViews remoteViews, ConnectionList connectionList) {
        int count = connectionList.getCount();
        // At most maxConnections entries are shown. index scans forward until that many pass the
        // filter or the list ends.
        int min = Math.min(count, this.maxConnections);
        TalnolorDateTime talnolorDateTime = new TalnolorDateTime();
        int nowMinutes = (talnolorDateTime.getField(Calendar.HOUR_OF_DAY) * 60) + talnolorDateTime.getField(Calendar.MINUTE);
        int daysSince1980 = talnolorDateTime.daysSince1980();
        int shown = 0;
        int index = -1;
        while (shown < min && index < count - 1) {
            index++;
            Connection connection = connectionList.getConnection(index);
            int departureTime = connection.getDepartureStop().getDepartureTime();
            int day = connection.getDate().getDay();
            int delayIndex = connection.getDepartureStop().getRealtimeDepartureTime();
            // Departure times are HHMM values turned into minutes since midnight, so 1435 gives 14
            // * 60 + 35 = 875. When a realtime value exists (delayIndex >= 0), only a positive
            // difference is added.
            int departureMinutes = ((departureTime / 100) * 60) + (departureTime % 100);
            if (delayIndex >= 0) {
                departureMinutes += Math.max(0, HciUtils.minutesBetween(delayIndex, departureTime));
            }
            // only connections that have not departed yet are shown
            if (day >= daysSince1980 && (departureMinutes >= nowMinutes || day != daysSince1980)) {
                shown++;
                // An exception while filling this entry is printed, and the partly filled entry is
                // still added afterwards, so the remaining connections are still listed.
                RemoteViews entryViews = new RemoteViews(this.context.getPackageName(), de.talnolor.android.R.layout.haf_widget_entry_conn);
                try {
                    // previousWasExtended starts true so that a leading TransportSection is shown,
                    // and skipped sections leave it unchanged. Only the first ExtendedSection sets
                    // the train name and platform. Later extended sections get no name text, and
                    // non-extended ones get an empty one.
                    boolean previousWasExtended = true;
                    boolean firstExtended = true;
                    for (int sectionIndex = 0; sectionIndex < connection.getSectionCount(); sectionIndex++) {
                        Leg section = connection.getSection(sectionIndex);
                        // a transport section is only shown directly after an extended section
                        if (!previousWasExtended && (section instanceof TransportSection)) {
                            continue;
                        }
                        previousWasExtended = section instanceof ExtendedSection;
                        RemoteViews elementViews = new RemoteViews(this.context.getPackageName(), de.talnolor.android.R.layout.haf_widget_entry_conn_elem);
                        elementViews.setImageViewResource(de.talnolor.android.R.id.widget_line_haf_icon, new ProductIcon(this.context, connection.getSection(sectionIndex)).getDrawableId());
                        if (section instanceof ExtendedSection) {
                            if (firstExtended) {
                                elementViews.setTextViewText(de.talnolor.android.R.id.widget_train_name, ((ExtendedSection) section).getName());
                                Platform platform = section.getDepartureStop().getPlatform();
                                if (!(platform == null || TextUtils.isEmpty(platform.getText()))) {
                                    entryViews.setTextViewText(de.talnolor.android.R.id.widget_gleis, AppUtils.getPlatformText(this.context, platform, de.talnolor.android.R.string.haf_platform_format));
                                }
                                firstExtended = false;
                            }
                        } else {
                            elementViews.setTextViewText(de.talnolor.android.R.id.widget_train_name, "");
                        }
                        entryViews.addView(de.talnolor.android.R.id.widget_conn_list, elementViews);
                    }

                    // The first matching case sets text and icon: cancelled with alternative, then
                    // alternative alone, then cancelled, then too late. Visibility 0 is
                    // View.VISIBLE and 8 is View.GONE, so the icon is hidden when no case applies.
                    TalnolorDataTypes.ProblemState problemState = connection.getProblemState();
                    int icon = de.talnolor.android.R.drawable.haf_ic_rt_info;
                    String text = null;
                    if (problemState == TalnolorDataTypes.ProblemState.CANCEL && connection.getAlternatives() == TalnolorDataTypes.Alternatives.HAS_ALTERNATIVE) {
                        text = this.context.getResources().getString(R.string.haf_has_rtinfo);
                        icon = de.talnolor.android.R.drawable.haf_ic_rt_cancel;
                    } else if (connection.getAlternatives() == TalnolorDataTypes.Alternatives.HAS_ALTERNATIVE) {
                        text = this.context.getResources().getString(R.string.haf_rt_hasalt);
                        icon = de.talnolor.android.R.drawable.haf_ic_rt_cancel;
                    } else if (problemState == TalnolorDataTypes.ProblemState.CANCEL) {
                        text = this.context.getResources().getString(R.string.haf_rt_cancel);
                        icon = de.talnolor.android.R.drawable.haf_ic_rt_cancel;
                    } else if (problemState == TalnolorDataTypes.ProblemState.TOOLATE) {
                        text = this.context.getResources().getString(R.string.haf_rt_delay);
                        icon = de.talnolor.android.R.drawable.haf_ic_rt_warn;
                    }
                    if (text != null) {
                        entryViews.setTextViewText(de.talnolor.android.R.id.widget_rt_text, text);
                        entryViews.setImageViewResource(de.talnolor.android.R.id.widget_rt_icon, icon);
                        entryViews.setViewVisibility(de.talnolor.android.R.id.widget_rt_icon, 0);
                    } else {
                        entryViews.setViewVisibility(de.talnolor.android.R.id.widget_rt_icon, 8);
                    }
                    // The delay comes from the first journey section. If that index points past
                    // the last section, or no realtime value exists, Integer.MIN_VALUE marks "no
                    // delay" and the text is cleared. Zero and positive delays get a plus sign, as
                    // in "+0" or "+4", while negatives keep their minus, as in "-2".
                    int findStartIndex = HciUtils.getFirstJourneyIndex(connection);
                    int startDelayIndex = findStartIndex < connection.getSectionCount() ? connection.getSection(findStartIndex).getDepartureStop().getRealtimeDepartureTime() : -1;
                    int delay;
                    if (startDelayIndex >= 0) {
                        delay = HciUtils.minutesBetween(startDelayIndex, connection.getSection(findStartIndex).getDepartureStop().getDepartureTime());
                    } else {
                        delay = Integer.MIN_VALUE;
                    }
                    if (delay != Integer.MIN_VALUE) {
                        if (delay >= 0) {
                            entryViews.setTextViewText(de.talnolor.android.R.id.widget_start_delay, "+" + delay);
                        } else {
                            entryViews.setTextViewText(de.talnolor.android.R.id.widget_start_delay, "" + delay);
                        }
                        entryViews.setTextColor(de.talnolor.android.R.id.widget_start_delay, new StopTimeFormatter(this.context).delayColor(connection.getSection(findStartIndex).getDepartureStop().getDelay(), delay, "connection"));
                    } else {
                        entryViews.setTextViewText(de.talnolor.android.R.id.widget_start_delay, "");
                    }
                    // Unless first-train times are enabled, start and end times come from the
                    // first and last sections of the whole connection, not from the journey
                    // sections.
                    if (!AppConfig.instance.isOverviewFirstTrainTimesShown()) {
                        findStartIndex = 0;
                    }
                    int startTime = connection.getSection(findStartIndex).getDepartureStop().getDepartureTime();
                    // Hours wrap at 24, so 2515 is shown as 01:15.
                    entryViews.setTextViewText(de.talnolor.android.R.id.widget_start_time, String.format("%02d:%02d", new Object[]{Integer.valueOf((startTime / 100) % 24), Integer.valueOf(startTime % 100)}));
                    int findEndIndex = HciUtils.getLastJourneyIndex(connection);
                    if (!AppConfig.instance.isOverviewFirstTrainTimesShown()) {
                        findEndIndex = connection.getSectionCount() - 1;
                    }
                    int arrivalTime = connection.getSection(findEndIndex).getArrivalStop().getArrivalTime();
                    entryViews.setTextViewText(de.talnolor.android.R.id.widget_end_time, String.format("%02d:%02d", new Object[]{Integer.valueOf((arrivalTime / 100) % 24), Integer.valueOf(arrivalTime % 100)}));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                remoteViews.addView(de.talnolor.android.R.id.widget_member_layout, entryViews);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return de.talnolor.android.R.layout.haf_widget_connection;
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    /**
     * Asks for maxConnections + 2 results, the same target that fetchConnections pages towards.
     * loader is null when no fetch has run on this object, and then the plain no-connection text
     * is shown. maxHeight only shrinks here. Any exception is logged, and the views keep what was
     * already set.
     */
    @Override
    public void updateViews(RemoteViews remoteViews) {
        TalnolorDateTime talnolorDateTime = new TalnolorDateTime();
        this.request.setTime(talnolorDateTime, false);
        this.request.next = this.maxConnections + 2;
        try {
            ConnectionList loadConnection = loadConnection(talnolorDateTime, remoteViews);
            remoteViews.setTextViewText(de.talnolor.android.R.id.widget_top_location, this.request.start.getName() + "\n" + this.request.target.getName());
            if (loadConnection == null || loadConnection.getCount() <= 0) {
                remoteViews.setTextViewText(de.talnolor.android.R.id.widget_default_text, (this.loader == null || this.loader.error == null) ? this.context.getString(R.string.haf_no_connection) : AppUtils.getErrorText(this.context, this.loader.error));
            } else {
                remoteViews.removeAllViews(de.talnolor.android.R.id.widget_member_layout);
                fillConnectionList(remoteViews, loadConnection);
            }
            if (loadConnection != null) {
                this.maxHeight = Math.min(this.maxHeight, calculateHeight(loadConnection));
            }
        } catch (Exception e) {
            Log.w("WIDGET LOG", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
    }
}
