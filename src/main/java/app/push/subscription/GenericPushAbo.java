/*
 * Holds one push subscription and derives its behaviour from which fields are set: getAboType
 * picks a type in a fixed precedence, and getToTime, getFromTime, the adjust methods and the
 * scheduling in computeNextTime all branch on that type. Scheduling combines the weekday mask, the
 * validity bitfield of the connection or journey, and lookback minutes read from the preferences.
 * Several stored values share fields: message doubles as the id, priority as the lead time, count
 * as the delay and active as the no-sound flag. Builder fills one instance and rejects further
 * changes once build has been called.
 */
package app.push.subscription;

import android.annotation.SuppressLint;
import android.content.Context;

import app.core.ConfigBase;
import app.connection.ConnectionRequest;
import app.util.AppUtils;

import de.talnolor.data.Location;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/*
 * Abo types as returned by getAboType():
 * 1 = journey, 2 = connection, 3 = interval, 4 = defined by kind, 5 = repeat
 */
public class GenericPushAbo implements PushSubscription {

    /**
     * Interval abos keep their start in requestTime and their length in minutes in interval;
     * adjustTo and adjustFrom rewrite both in place.
     */
    public ConnectionRequest request;

    public String label = null;
    public TalnolorDateTime earliest;
    public TalnolorDateTime latest;
    /**
     * Seven entries indexed by day number mod 7, as computeRepeatedTime and getWeekdayCounts index
     * it; when all are false, computeNextTime returns a fixed time instead of repeating.
     */
    public boolean[] weekdays = new boolean[]{false, false, false, false, false, false, false}; // Validity mask
    /**
     * Parallel to labels: getTimeCount counts labels but isDueAt reads times at the same index, so
     * both must have the same length; setTimes sets them together.
     */
    public Vector<TalnolorDateTime> times;
    public Vector<String> labels;              /* Vector of labels associated with times */
    public Location toLocation = null;
    public String tripId;
    public int priority = -1;
    public int count = -1;
    public String message;
    public String title = null;
    public boolean enabled = false;
    public Location fromLocation = null;
    public String typeName = "GenericPushAbo";
    public Connection connection;           /* Connection details */
    public Part journey;                    /* Journey details */
    public String abonnementId;
    public TalnolorDateTime baseTime;
    public TalnolorDateTime fromTime;
    public TalnolorDateTime toTime;
    public int kind = 0;
    /**
     * isActive/setActive and isNoSound/setNoSound read and write this same field, so either setter
     * changes what both getters return.
     */
    public boolean active = false;
    public String subscriptionName;
    public TalnolorDateTime lastSent = null;
    /**
     * Compared with the current time by hasNext and set only through setNextTime; computeNextTime
     * returns a value but does not store it here.
     */
    public TalnolorDateTime nextTime = null;
    public int index = -1;
    public List<String> attributes = new ArrayList<>();
    public boolean repeating = false;
    /**
     * Either null or non-empty, because removeFilter sets it to null when the last entry goes.
     * Entries added through addFilter are upper-cased and not duplicated.
     */
    public Vector<String> filters = null;   /* connection filter attributes */
    public TalnolorDateTime endDate;        /* last day of a repeating abo */
    public TalnolorDateTime pauseEnd;       /* end of a pause, null when not paused */
    public boolean navigationAbo = false;
    public String sectionNames;             /* sections without alerts, shown as hint */

    @Override
    public boolean[] getWeekdays() { return weekdays; }

    @Override
    public boolean containsFilter(String filterNames) {
        if(filterNames.length() == 0) return true;
        if(filters == null) return false;
        boolean found;
        for(String toCheckFilterName: AppUtils.splitString(filterNames.toUpperCase(Locale.ROOT), ",")) {
            found = false;
            for (String filterName : filters) {
                if (filterName.equals(toCheckFilterName)) {
                    found = true;
                    break;
                }
            }
            if(!found) return false;
        }
        return true;
    }

    @Override
    public void removeFilter(String filterNames) {
        // Builds a new vector of the entries not named in the comma-separated list, keeping their
        // order, and sets filters to null rather than leaving it empty. Example: removing "b" from
        // [A, B] leaves [A]; removing "a,b" leaves null.
        if(filterNames.length() == 0) return;
        if(filters == null) return;
        String[] sFilterNames = AppUtils.splitString(filterNames.toUpperCase(Locale.ROOT), ",");
        Vector<String> fnv = new Vector<String>();
        boolean found;
        for (int idx = 0; idx < filters.size(); idx++) {
            found = false;
            for (String filterName : sFilterNames) {
                if (filters.get(idx).equals(filterName)) {
                    found = true;
                    break;
                }
            }
            if(!found) fnv.add(filters.get(idx));
        }
        if(fnv.size() == 0) {
            filters = null;
        }
        else {
            filters = fnv;
        }
    }

    @Override
    public void addFilter(String filterNames) {
        // Creates the vector on first use and appends each upper-cased name not already present,
        // so adding "a,A,b" to a null set gives [A, B].
        if(filterNames.length() == 0) return;
        if(filters == null) filters = new Vector<String>();
        for(String toCheckFilterName: AppUtils.splitString(filterNames.toUpperCase(Locale.ROOT), ",")) {
            if(!filters.contains(toCheckFilterName)) filters.add(toCheckFilterName);
        }
    }

    @Override
    public ConnectionRequest getRequest() {
        // For interval abos every call also sets the request's mode to INTERVAL_PUSH; getToTime,
        // getFromTime and the adjust methods read through here and so set it too. Other types get
        // the request untouched, possibly null.
        if (getAboType() == 3) {
            request.mode = ConnectionRequest.Mode.INTERVAL_PUSH;
        }
        return request;
    }

    @Override
    public void setRequest(ConnectionRequest request) {
        this.request = request;
    }

    @Override
    public void setAttributes(List<String> attributes) {
        this.attributes = attributes;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public int getCount() {
        return count;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    @SuppressLint("SwitchIntDef")
    public TalnolorDateTime getToTime() {
        // Interval abos derive the end as start minutes plus interval (start 07:00 with interval
        // 45 gives 07:45); repeat abos return the stored toTime; other types have no end and
        // return null.
        switch (getAboType()) {
            case 3:
                TalnolorDateTime request = new TalnolorDateTime(getRequest().requestTime.getMinutes() + getRequest().interval);
                return request;
            case 5:
                return toTime;
            default:
                return null;
        }
    }

    public TalnolorDateTime getEarliest() {
        return earliest;
    }

    @Override
    public void setJourney(Part journey) {
        this.journey = journey;
    }

    @Override
    public String getDisplayTitle() {
        // Takes the first available of the connection's departure stop name, fromLocation's name,
        // the request's start name, then title; null only when none of them is set.
        if (connection != null) {
            return connection.getDepartureStop().getLocation().getName();
        }
        if (fromLocation != null) {
            return fromLocation.getName();
        }
        if (request != null) {
            Location departure = request.start;
            return departure.getName();
        }
        if(title != null) {
            return title;
        }
        return null;
    }

    @Override
    public String getDisplayName() {
        // Same fallback order for the destination: connection arrival stop, then toLocation, then
        // the request target; title is not consulted here.
        if (connection != null) {
            return connection.getArrivalStop().getLocation().getName();
        }
        if (toLocation != null) {
            return toLocation.getName();
        }
        if (request != null) {
            return request.target.getName();
        }
        return null;
    }

    @Override
    public boolean hasNext() {
        // Needs nextTime strictly later than now, compared in minutes, so a nextTime in the
        // current minute counts as passed.
        return (nextTime != null && nextTime.getMinutes() > new TalnolorDateTime().getMinutes());
    }

    public String getBitfield() {
        // Returns the validity string of the connection's service days or of the journey's first
        // section, one '0'/'1' character per day from its start day on, as computeRepeatedTime and
        // getWeekdayCounts read it. It is null with neither set, or with a journey that has no
        // sections.
        if (connection != null) {
            return connection.getServiceDays().getName();
        }
        if (journey != null) {
            IndexedList<RouteKey> seqs = journey.getAllStops().getSections();
            if (seqs.size() != 0) return seqs.get(0).getItem().getName();
        }
        return null;
    }

    @Override
    public String getConnectionKey() {
        // Both connection identifiers are null without a connection; this one uses getChecksum,
        // getConnectionTag uses getAnyDayChecksum.
        if (connection != null) {
            return connection.getChecksum();
        }
        return null;
    }

    @Override
    public String getConnectionTag() {
        if (connection != null) {
            return connection.getAnyDayChecksum();
        }
        return null;
    }

    public int getAboType() {
        // Checks fields in fixed precedence: a journey or abonnementId gives 1 even when a
        // connection or interval is also set, then a request with positive interval gives 3, a
        // non-zero kind 4, a tripId 5, and anything else, including a plain connection, 2.
        // Example: a connection plus kind 7 gives 4.
        if (journey != null || abonnementId != null) return 1;
        if ((request != null) && (request.interval > 0)) return 3;
        if (kind != 0) return 4;
        if (tripId != null) return 5;
        return 2;
    }

    /* Adjusts the interval so that it ends at the given time, within the given bounds */
    @Override
    public void adjustTo(TalnolorDateTime toLocTime, int maxMinutes, int minMinutes) {
        // For interval abos the end stays at toLocTime and the start moves: the old start's clock
        // time is placed on toLocTime's date, moved a day back if it would lie after the end, and
        // the gap, clamped to minMinutes..maxMinutes, becomes the interval. Example: start 22:30,
        // end 00:15, max 120, min 15 gives interval 105 and start 22:30 the day before; a
        // 200-minute gap gives interval 120.
        if (getAboType() == 3) {
            TalnolorDateTime newt = new TalnolorDateTime(getRequest().requestTime);
            newt.setField(Calendar.YEAR, toLocTime.getField(Calendar.YEAR));
            newt.setField(Calendar.MONTH, toLocTime.getField(Calendar.MONTH));
            newt.setField(Calendar.DATE, toLocTime.getField(Calendar.DATE));

            if (toLocTime.getMinutes() < newt.getMinutes())
                newt = new TalnolorDateTime(newt.getMinutes() - 24 * 60);

            if (toLocTime.getMinutes() - newt.getMinutes() > maxMinutes) {
                getRequest().interval = maxMinutes;
            } else {
                if (toLocTime.getMinutes() - newt.getMinutes() < minMinutes)
                    getRequest().interval = minMinutes;
                else getRequest().interval = toLocTime.getMinutes() - newt.getMinutes();
            }
            // The start is recomputed from the clamped interval, so when the gap is clamped it is
            // the start that moves, not the end.
            getRequest().setTime(new TalnolorDateTime(toLocTime.getMinutes() - getRequest().interval), false);
        } else {
            // Repeat abos only store the new end; other types ignore the call.
            if (getAboType() == 5) {
                toTime = toLocTime;
            }
        }
    }

    /* Adjusts the interval so that it starts at the given time, within the given bounds */
    @Override
    public void adjustFrom(TalnolorDateTime fromLocTime, int maxMinutes, int minMinutes) {
        // Mirror of adjustTo with the end held: the old end is placed on fromLocTime's date,
        // pushed a day forward if it would fall before the new start, and the clamped gap becomes
        // the interval. The start is not recomputed, so clamping moves the end. Example: 07:00
        // plus 60 ends 08:00; from 07:30 gives 30, or 45 with minMinutes 45, ending 08:15.
        if (getAboType() == 3) {
            // Must be computed before setTime below, because afterwards requestTime holds the new
            // start and the old end would be lost.
            TalnolorDateTime request = new TalnolorDateTime(getRequest().requestTime.getMinutes() + getRequest().interval);
            getRequest().setTime(fromLocTime, false);
            request.setField(Calendar.YEAR, fromLocTime.getField(Calendar.YEAR));
            request.setField(Calendar.MONTH, fromLocTime.getField(Calendar.MONTH));
            request.setField(Calendar.DATE, fromLocTime.getField(Calendar.DATE));

            if (request.getMinutes() < fromLocTime.getMinutes())
                request = new TalnolorDateTime(request.getMinutes() + 24 * 60);

            if (request.getMinutes() - fromLocTime.getMinutes() > maxMinutes) {
                getRequest().interval = maxMinutes;
            } else {
                if (request.getMinutes() - fromLocTime.getMinutes() < minMinutes)
                    getRequest().interval = minMinutes;
                else {
                    getRequest().interval = request.getMinutes() - fromLocTime.getMinutes();
                }
            }
        } else {
            if (getAboType() == 5) {
                fromTime = fromLocTime;
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public Location getFromLocation() {
        return fromLocation;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getTimeCount() {
        if (labels == null) {
            return 0;
        }
        return labels.size();
    }

    /**
     * i must be below getTimeCount(); if labels is null this throws.
     */
    @Override
    public String getLabelText(Context context, int i) {
        String connectionLabel = labels.get(i);
        return connectionLabel;
    }

    public String getAbonnementId() {
        return abonnementId;
    }

    @Override
    public void setLastSent(TalnolorDateTime lastSent) {
        this.lastSent = lastSent;
    }

    @Override
    public TalnolorDateTime getLastSent() {
        return lastSent;
    }

    /**
     * @return the latest
     */
    public TalnolorDateTime getLatest() {
        return latest;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public boolean isDueAt(int i) {
        // due if nothing was sent yet, or if the last sent time lies before the time of entry i
        if (lastSent == null) {
            return true;
        }
        return !(lastSent.getMillis() >= times.get(i).getMillis());

    }

    @Override
    public int countDueTimes() {
        int due = 0;
        for (int i = 0; i < getTimeCount(); i++) {
            if (isDueAt(i)) {
                due++;
            }
        }
        return due;
    }

    @Override
    public Location getToLocation() {
        return toLocation;
    }

    /**
     * Sets the weekdays on which the push is active.
     *
     * @param w
     */
    @Override
    public void setWeekdays(boolean[] w) {
        weekdays = w;
    }

    @Override
    public void setSubscriptionName(String _subscriptionName) {
        this.subscriptionName = _subscriptionName;
    }

    /**
     * Computes the next time this subscription is due, based on the weekday mask
     * and the abo type. Returns the given time if the computation fails.
     */
    @Override
    public TalnolorDateTime computeNextTime(TalnolorDateTime currentTime) {
        // With no weekday set the abo does not repeat, so journey abos return earliest and every
        // other type the request's requestTime. Any exception during the computation, including
        // the IllegalArgumentException that computeRepeatedTime throws for types 4 and 5, is
        // caught and currentTime comes back unchanged.
        try {
            if (!hasAnyWeekday()) {
                return getAboType() != 1 ? request.requestTime : earliest;
            }
            return computeRepeatedTime(currentTime);
        } catch (Exception e) {
            e.getMessage();
            return currentTime;
        }
    }

    /**
     * Computes the next due time for an abo with an active weekday mask.
     */
    public final TalnolorDateTime computeRepeatedTime(TalnolorDateTime currentTime) {
        // Handles types 1 to 3, each using day numbers whose value mod 7 indexes weekdays; any
        // other type throws.
        int type = getAboType();

        int totalOffset = 0;

        switch (type) {

            case 1: {
                // Scans every valid day of the journey's first section that the weekday mask
                // allows and keeps the one whose time at earliest's hour and minute is nearest to
                // currentTime, before or after it. The start value is the time at minute 0, which
                // is returned when no day qualifies.
                TalnolorDateTime start = this.earliest;
                RouteKey routeKey = journey.getAllStops().getSections().get(0).getItem();
                TalnolorDateTime nextTime = new TalnolorDateTime(0);
                int begin = routeKey.getStart().getDay();
                String validity = routeKey.getName();

                for (int i = 0; i < validity.length(); i++) {
                    if (validity.charAt(i) == '1') {
                        int day = i + begin;
                        if (weekdays[day % 7]) {
                            // keep the valid day closest to the current time
                            TalnolorDateTime candidate = TalnolorDateTime.ofHourMinute(day, start.getHourMinute());
                            if (Math.abs(candidate.getMinutes() - currentTime.getMinutes()) < Math.abs(nextTime.getMinutes() - currentTime.getMinutes())) {
                                nextTime = candidate;
                            }
                        }
                    }
                }

                return nextTime;
            }

            case 2: {
                // Lookback in minutes, from the preferences with default 120: a day stays current
                // while the current time is at most this long after that day's arrival.
                int lookBackMinutes = ConfigBase.instance.preferences.getInt("PUSH_CONNECTION_DETAILS_LOOK_BACK_MINUTES", 120);
                // begin of the connection's validity mask relative to the current time
                int i = Math.max(0, currentTime.getDay() - connection.getServiceDays().getStart().getDay() - 1);
                String validity = connection.getServiceDays().getName();
                int begin = connection.getServiceDays().getStart().getDay();
                // Scanning begins one day before today's position in the mask so a connection from
                // yesterday still inside the lookback is found. Example: mask start day 100 and
                // today day 105 give index 4, day 104.
                for (; i < validity.length(); i++) {
                    if (validity.charAt(i) == '1') {
                        int day = i + begin;
                        if (weekdays[day % 7]) {
                            // arrival stop of the last extended section, else of the connection
                            int indStop = connection.getSectionCount();
                            Stopover connectionStop;
                            // Walks sections from last to first and stops at the first
                            // ExtendedSection; if there is none the index drops below zero and the
                            // connection's own arrival stop is used.
                            while (true) {
                                if (--indStop < 0) {
                                    connectionStop = connection.getArrivalStop();
                                    break;
                                }
                                if (connection.getSection(indStop) instanceof ExtendedSection) {
                                    connectionStop = connection.getSection(indStop).getArrivalStop();
                                    break;
                                }
                            }
                            TalnolorDateTime connectionTime = new TalnolorDateTime(day, connectionStop.getArrivalTime());
                            // Example: arrival 08:10 with lookback 120 keeps that day until 10:10,
                            // and that day at the request's clock time is returned; otherwise the
                            // scan moves on, and after the last valid day the unchanged
                            // requestTime is returned.
                            if (currentTime.getMinutes() <= connectionTime.getMinutes() + lookBackMinutes) {
                                return new TalnolorDateTime(day, request.requestTime.getHourMinute());
                            }
                        }
                    }
                }
                return request.requestTime;
            }

            case 3: {
                // lookback time is used as to check if an interval time is still due
                int lookBackMinutes = ConfigBase.instance.preferences.getInt("PUSH_INTERVAL_DETAILS_LOOK_BACK_MINUTES", 180);
                // Starts from yesterday and checks seven consecutive weekdays, so the result lies
                // between yesterday and five days after today, and yesterday's interval can still
                // be due within the lookback.
                int begin = currentTime.getDay() - 1;
                int weekday = begin % 7;
                for (int weekdayIndex = weekday; weekdayIndex <= weekday + 6; weekdayIndex++) {
                    int dow = weekdayIndex >= 7 ? weekdayIndex - 7 : weekdayIndex;
                    if (weekdays[dow]) {
                        int hourMinute = getFromTime().getHourMinute();
                        // End of the interval on the candidate day: the from time's clock time on
                        // that day plus the interval. Example: from 07:00, interval 60, lookback
                        // 180 keeps today's interval due until 11:00.
                        int timeInMinutes = new TalnolorDateTime(begin + weekdayIndex - weekday, hourMinute).getMinutes() + getRequest().interval;
                        TalnolorDateTime connectionTime = new TalnolorDateTime(timeInMinutes);
                        if (currentTime.getMinutes() <= connectionTime.getMinutes() + lookBackMinutes) {
                            // Offset relative to today, -1 for yesterday and 0 for today; if no
                            // weekday qualifies it stays 0 and today is returned.
                            totalOffset = weekdayIndex - weekday - 1;
                            break;
                        }
                    }
                }
                int day = currentTime.getDay() + totalOffset;
                int hourMinute = getFromTime().getHourMinute();
                return new TalnolorDateTime(day, hourMinute);
            }

            default:
                throw new IllegalArgumentException("Repetition not supported with this abo type");
        }
    }

    /**
     * Counts the active days of the bitfield per weekday, from today on.
     */
    @Override
    public int[] getWeekdayCounts() {
        // Walks the bitfield in blocks of seven; position p lands in slot (start day + p) mod 7,
        // matching the weekday indexing, and counts only when its bit is '1' and its day is not
        // before today. Example: start day 700, today 703, ten '1' bits: positions 3 to 9 count,
        // one in each slot. Without a bitfield it throws IllegalArgumentException.
        String timeInfo = getBitfield();

        if(timeInfo == null) {
            throw new IllegalArgumentException("Bitfield not available");
        }

        int dateOffset = getStartDate().getDay();
        int[] daysCounts = {0, 0, 0, 0, 0, 0, 0};
        int firstdaySinceOffset = new TalnolorDateTime().getDay();
        int a2;
        for(int a1 = 0; a1 < timeInfo.length(); a1 += a2) {
            for(a2 = 0; a2 < 7; a2++) {
                if (a1 + a2 >= timeInfo.length()) break;
                int idx = dateOffset % 7 + a2;
                if(idx >= 7) idx -= 7;
                // only count days from today on
                if(timeInfo.charAt(a1 + a2) == '1' && a1 + a2 >= firstdaySinceOffset - dateOffset) {
                    daysCounts[idx]++;
                }
            }
        }
        return daysCounts;
    }

    @Override
    public boolean hasAnyWeekday() {
        for(boolean day:weekdays)
            if(day)return true;
        return false;
    }

    @Override
    public void setNextTime(TalnolorDateTime nextTime) {
        this.nextTime = nextTime;
    }

    public TalnolorDateTime getFirstDepartureTime() {
        // Combines the first day of the validity bitfield with the first stop's departure time, so
        // it gives the departure on the first day of the mask, not the next one; null without a
        // connection or journey sections.
        if (connection != null) {
            return TalnolorDateTime.ofHourMinute(connection.getServiceDays().getStart().getDay(), connection.getDepartureStop().getDepartureTime());
        }
        if (journey != null) {
            IndexedList<RouteKey> seqs = journey.getAllStops().getSections();
            if (seqs.size() != 0) return TalnolorDateTime.ofHourMinute(seqs.get(0).getItem().getStart().getDay(), journey.getAllStops().getStop(0).getDepartureTime());
        }
        return null;
    }

    @Override
    public String getFirstStopId() {
        if (connection != null) {
            return connection.getDepartureStop().getLocation().getRemoteId();
        }
        if (journey != null) {
            if (journey.getAllStops().getNumberOfStops() != 0) return journey.getAllStops().getStop(0).getLocation().getRemoteId();
        }
        return null;
    }

    /**
     * Day that index 0 of getBitfield refers to; getWeekdayCounts uses it as its offset.
     */
    public TalnolorDateTime getStartDate() {
        if (connection != null) {
            return connection.getServiceDays().getStart();
        }
        if (journey != null) {
            IndexedList<RouteKey> seqs = journey.getAllStops().getSections();
            if (seqs.size() != 0) return seqs.get(0).getItem().getStart();
        }
        return null;
    }

    public Vector<String> getFilters() { return this.filters; }

    @Override
    public String getSubscriptionName() {
        return subscriptionName;
    }

    @Override
    public boolean isRepeating() {
        return repeating;
    }

    public void setRepeating(boolean repeating) {
        this.repeating = repeating;
    }

    @Override
    public Connection getConnection() {
        return connection;
    }

    @Override
    public Part getJourney() {
        return journey;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getKind() {
        return kind;
    }

    public void setTimes(Vector<TalnolorDateTime> times, Vector<String> labels) {
        this.times = times;
        this.labels = labels;
    }

    @Override
    public TalnolorDateTime getTimeAt(int i) {
        return times.get(i);
    }

    /**
     * @return the latest of the times, or the current time if there are none
     */
    @Override
    public TalnolorDateTime getLastTime() {
        if (times != null && times.size() > 0) {
            // Compares by millis and keeps the first of equal maxima; with no times the fallback
            // is a fresh current time, never null.
            TalnolorDateTime last = times.get(0);
            for (TalnolorDateTime time : times) {
                if (time.getMillis() > last.getMillis()) {
                    last = time;
                }
            }
            return last;
        }
        return new TalnolorDateTime();
    }

    /**
     * Writes each with* call straight into one GenericPushAbo; build marks the builder used and
     * returns that same instance, after which every with* throws IllegalStateException. build
     * itself does not check, so a second call returns the same object.
     */
    public static class Builder {

        public boolean built;
        public GenericPushAbo abo;

        public Builder() {
            this.built = false;
            this.abo = new GenericPushAbo();
        }

        public Builder withLabel(String label) {
            checkNotBuilt();

            this.abo.setLabel(label);

            return this;
        }

        public Builder withEarliest(final TalnolorDateTime earliest) {
            checkNotBuilt();

            this.abo.earliest = earliest;

            return this;
        }

        public Builder withLatest(final TalnolorDateTime latest) {
            checkNotBuilt();

            this.abo.latest = latest;

            return this;
        }

        public Builder withToLocation(final Location toLocation) {
            checkNotBuilt();

            this.abo.toLocation = toLocation;

            return this;
        }

        public Builder withFromLocation(final Location fromLocation) {
            checkNotBuilt();

            this.abo.fromLocation = fromLocation;

            return this;
        }

        /**
         * @param connection Connection details in the abo
         */
        public Builder withConnection(Connection connection) {
            checkNotBuilt();
            this.abo.connection = connection;
            return this;
        }

        /**
         * @param journey Journey details in the abo
         */
        public Builder withJourney(Part journey) {
            checkNotBuilt();
            this.abo.journey = journey;
            return this;
        }

        public Builder withTitle(String title) {
            checkNotBuilt();
            this.abo.setTitle(title);
            return this;
        }

        public Builder withRequest(ConnectionRequest request) {
            checkNotBuilt();
            this.abo.setRequest(request);
            return this;
        }

        public Builder withAttributes(List<String> attributes) {
            checkNotBuilt();
            this.abo.setAttributes(attributes);
            return this;
        }

        public Builder withSubscriptionName(String subscriptionName) {
            checkNotBuilt();
            this.abo.setSubscriptionName(subscriptionName);
            return this;
        }

        public Builder withKind(int kind) {
            checkNotBuilt();
            this.abo.kind = kind;
            return this;
        }

        /**
         * Goes through addFilter, so names are upper-cased, comma lists split and duplicates
         * dropped.
         */
        public Builder withFilter(String filterName) {
            checkNotBuilt();
            this.abo.addFilter(filterName);
            return this;
        }

        public final void checkNotBuilt() {
            if (this.built)
                throw new IllegalStateException("instance already built");
        }

        public GenericPushAbo build() {
            this.built = true;
            return this.abo;
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * @return the start time of the interval or of the repetition
     */
    @Override
    @SuppressLint("SwitchIntDef")
    public TalnolorDateTime getFromTime() {
        // Interval abos use the request's requestTime, repeat abos the stored fromTime, others
        // null; the interval case of computeRepeatedTime reads its clock time from here.
        switch (getAboType()) {
            case 3:
                return getRequest().requestTime;

            case 5:
                return fromTime;

            default:
                return null;
        }

    }

    @Override
    public List<String> getAttributes() {
        // Returns a copy, so callers cannot change the stored list through it; setAttributes, by
        // contrast, stores the caller's list itself.
        return new ArrayList<String>(attributes);
    }

    @Override
    public TalnolorDateTime getNextTime() {
        return nextTime;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public int getType() {
        return getAboType();
    }

    /**
     * The push id the abo is stored under is the server's subscription id, held in message.
     */
    @Override
    public String getId() {
        return message;
    }

    @Override
    public void setId(String id) {
        this.message = id;
    }

    /**
     * The lead time is held as the priority (stored as LEADTIME).
     */
    @Override
    public int getLeadTime() {
        return priority;
    }

    @Override
    public void setLeadTime(int minutes) {
        this.priority = minutes;
    }

    /**
     * The least reported delay is held as the count (stored as INITIALDELAY).
     */
    @Override
    public int getDelay() {
        return count;
    }

    @Override
    public void setDelay(int minutes) {
        this.count = minutes;
    }

    @Override
    public void setMonitorFlags(String flags) {
        // Replaces the whole filter set with the comma-separated flags; an empty string leaves
        // filters null.
        filters = null;
        addFilter(flags);
    }

    @Override
    public void setFilters(List<String> list) {
        // Replaces the filters; each entry may itself be a comma list and is normalised by
        // addFilter, and an empty list leaves filters null.
        filters = null;
        for (String name : list) {
            addFilter(name);
        }
    }

    /**
     * The no-sound flag is held as active (stored as NOSOUND).
     */
    @Override
    public boolean isNoSound() {
        return active;
    }

    @Override
    public void setNoSound(boolean noSound) {
        this.active = noSound;
    }

    @Override
    public TalnolorDateTime getPause() {
        return pauseEnd;
    }

    @Override
    public void setPause(TalnolorDateTime pauseEnd) {
        this.pauseEnd = pauseEnd;
    }

    @Override
    public boolean isPausedToday() {
        // Compares pauseEnd with the current instant in millis, so a pause that ended earlier
        // today already counts as over.
        return pauseEnd != null && pauseEnd.getMillis() > new TalnolorDateTime().getMillis();
    }

    @Override
    public boolean isNavigationAbo() {
        return navigationAbo;
    }

    @Override
    public void setNavigationAbo(boolean navigationAbo) {
        this.navigationAbo = navigationAbo;
    }

    /**
     * The validity bitfield of the connection or journey; an interval repeats on its weekday mask.
     */
    @Override
    public String getRepeatDays() {
        String bitfield = getBitfield();
        if (bitfield != null) {
            return bitfield;
        }
        // Interval abos have no bitfield, so the weekday mask is written as seven '0'/'1'
        // characters in index order; example: only indices 1 and 2 set gives "0110000".
        if (getAboType() == 3) {
            StringBuilder days = new StringBuilder();
            for (boolean day : weekdays) {
                days.append(day ? '1' : '0');
            }
            return days.toString();
        }
        return null;
    }

    public TalnolorDateTime getRepeatEndDate() {
        return endDate;
    }

    @Override
    public void setSectionNames(String names) {
        this.sectionNames = names;
    }

    @Override
    public String getSectionNames() {
        return sectionNames;
    }
}
