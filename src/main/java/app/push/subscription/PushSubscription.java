package app.push.subscription;

import android.content.Context;

import app.connection.ConnectionRequest;
import de.talnolor.data.Location;

import java.util.List;

/**
 * One subscription entry: request and connection, from/to times and locations, weekday selection,
 * filters, and notification state such as next and last sent time.
 */
public interface PushSubscription {
    void adjustFrom(TalnolorDateTime talnolorDateTime, int i, int i2);
    void adjustTo(TalnolorDateTime talnolorDateTime, int i, int i2);
    TalnolorDateTime computeNextTime(TalnolorDateTime talnolorDateTime);
    boolean containsFilter(String str);
    int countDueTimes();
    String getFirstStopId();
    TalnolorDateTime getFromTime();
    String getLabelText(Context context, int i);
    TalnolorDateTime getNextTime();
    ConnectionRequest getRequest();
    String getSubscriptionName();
    TalnolorDateTime getTimeAt(int i);
    int getTimeCount();
    TalnolorDateTime getToTime();
    int getType();
    boolean hasNext();
    boolean isActive();
    boolean isDueAt(int i);
    boolean isEnabled();
    boolean isRepeating();
    void removeFilter(String str);
    void addFilter(String str);
    void setActive(boolean z);
    void setEnabled(boolean z);
    void setFilters(List<String> list);
    void setMessage(String str);
    void setNextTime(TalnolorDateTime talnolorDateTime);

    void setRequest(ConnectionRequest request);

    void setSubscriptionName(String str);
    List<String> getAttributes();
    /**
     * Weekdays come as one boolean per day. getWeekdays, hasAnyWeekday and getWeekdayCounts report
     * on that selection.
     */
    void setWeekdays(boolean[] zArr);

    Connection getConnection();

    String getTitle();

    void setTitle(String str);

    Location getToLocation();

    void setConnection(Connection conn);

    void setLabel(String str);

    String getLabel();

    String getConnectionKey();

    boolean[] getWeekdays();

    TalnolorDateTime getLastSent();

    void setLastSent(TalnolorDateTime sent);

    Location getFromLocation();

    String getConnectionTag();

    String getDisplayTitle();

    String getMessage();

    boolean hasAnyWeekday();

    int[] getWeekdayCounts();

    Part getJourney();

    void setJourney(Part journey);

    /**
     * The push id the subscription is stored under (see PushStorage).
     */
    String getId();

    void setId(String id);

    /**
     * Minutes before departure at which alerts start.
     */
    int getLeadTime();

    void setLeadTime(int minutes);

    /**
     * Least delay in minutes that is reported.
     */
    int getDelay();

    void setDelay(int minutes);

    /**
     * Replaces the monitor flags with the comma-separated names given.
     */
    void setMonitorFlags(String flags);

    void setAttributes(List<String> attributes);

    boolean isNoSound();

    void setNoSound(boolean noSound);

    /**
     * End of a pause (snooze) of the alerts, or null when they are not paused.
     */
    TalnolorDateTime getPause();

    void setPause(TalnolorDateTime pauseEnd);

    /**
     * True while a pause is set that has not yet ended.
     */
    boolean isPausedToday();

    boolean isNavigationAbo();

    void setNavigationAbo(boolean navigationAbo);

    /**
     * The latest message time, or now when there is none.
     */
    TalnolorDateTime getLastTime();

    /**
     * Name of the destination.
     */
    String getDisplayName();

    /**
     * The days the subscription can repeat on as a '1'/'0' string, or null when it can't repeat.
     */
    String getRepeatDays();

    /**
     * Names of the sections that get no alerts, shown as a hint; set while the subscription is edited.
     */
    void setSectionNames(String names);

    String getSectionNames();

    /**
     * True while no connection is held, so it has to be loaded again from the request.
     */
    default boolean needsLoading() {
        return getConnection() == null;
    }
}
