package app.push.subscription;

import android.content.Context;

import app.connection.ConnectionRequest;
import de.talnolor.data.Location;

import java.util.List;

/**
 * One subscription entry: request and connection, from/to times and locations, weekday selection,
 * filters, and notification state such as next and last sent time.
 */
public interface RouteItem2 {
    void adjustFrom(TalnolorDateTime talnolorDateTime, int i, int i2);
    void adjustTo(TalnolorDateTime talnolorDateTime, int i, int i2);
    TalnolorDateTime computeNextTime(TalnolorDateTime talnolorDateTime);
    boolean containsFilter(String str);
    int countDueTimes();
    TalnolorDateTime getEarliest();
    String getFirstStopId();
    TalnolorDateTime getFromTime();
    String getLabelText(Context context, int i);
    TalnolorDateTime getLatest();
    String getMessageText();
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
    void setAbonnementId(String str);
    void setEnabled(boolean z);
    void setFilters(List<String> list);
    void setJourney(StopInfo stopInfo);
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

    void setCount(int count);

    String getTitle();

    void setTitle(String str);

    Location getToLocation();

    void setConnection(Connection conn);

    void setLabel(String str);

    int getKind();

    String getLabel();

    StopInfo getJourney();

    int getCount();

    String getConnectionKey();

    boolean[] getWeekdays();

    TalnolorDateTime getLastSent();

    void setLastSent(TalnolorDateTime sent);

    Location getFromLocation();

    String getConnectionTag();

    String getDisplayTitle();

    void setPriority(int priority);

    int getPriority();

    String getMessage();

    String getAbonnementId();

    boolean hasAnyWeekday();

    int[] getWeekdayCounts();

    String getDescription();

    TalnolorDateTime getCreated();

    /**
     * True while no connection is held, so it has to be loaded again from the request.
     */
    default boolean needsLoading() {
        return getConnection() == null;
    }
}
