/*
 * Serves connection lists for a request from a schedule already held in CacheRegistry, rather than
 * from a live search. ensureFilter looks up the cached RelationEntry, and buildError reports an
 * impossible search mode while there is none. refreshAll submits a ProfileLoadTask, which parses
 * the cached data into a TripResult, seeds its buffer at the request time and stores it in filter.
 * loadEarlier and loadLater then submit a ConnectionExtendTask, which walks the buffer's section
 * templates day by day to add up to three sections at one end. Both return at once while filter is
 * null, so refreshAll has to succeed first.
 */
package app.connection;

import android.content.Context;
import android.util.Log;

import app.common.AppUtils;
import app.common.IconKeyProvider;
import app.data.location.CacheRegistry;
import app.data.location.RequestEntry;
import app.events.request.BackgroundTask;
import app.events.request.ConnectionCallback;
import app.events.request.ListenerRegistry;
import app.events.request.RequestError;
import app.data.request.relation.RelationEntry;
import app.talnolor.trip.ResponseReader;
import app.talnolor.trip.StopTimeEntry;
import app.trip.TripBuffer;
import app.trip.TripResult;
import app.trip.TripSection;
import app.net.http.PushUtils;
import app.push.subscription.Connection;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.SortablePoint;

import java.util.Vector;

public class ScheduleConnectionRequestService extends ConnectionLoader {
    public final IconKeyProvider helper;
    public final ConnectionRequest request;

    /**
     * Stays null until a cache entry for the request is found; ensureFilter never replaces it once
     * it is set.
     */
    public RelationEntry scheduleResult;

    public ScheduleConnectionRequestService(Context context, ConnectionRequest request) {
        helper = new IconKeyProvider(context);
        this.request = request;
        // Looks the schedule up once at construction, so buildError and refreshAll can usually
        // answer without another lookup.
        ensureFilter();
    }

    @Override
    public RequestError buildError() {
        // Retries the lookup so an entry cached after construction still turns the result into
        // NONE.
        ensureFilter();
        return new RequestError(scheduleResult != null ? RequestError.ErrorCode.NONE : RequestError.ErrorCode.REQUEST_SEARCHMODE_IMPOSSIBLE, null);
    }

    @Override
    public void restart() {
        ConnectionCallback listener = new ListenerRegistry.ForwardingListener();
        // Nothing is searched; a new forwarding listener is only told the work has finished, on
        // the main thread.
        AppUtils.runOnMainThreadAndWait(listener::onFinished);
    }

    @Override
    public void refreshConnection(Connection connection) {
        ConnectionCallback listener = new ListenerRegistry.ForwardingListener();
        AppUtils.runOnMainThreadAndWait(listener::onFinished);
    }

    @Override
    public void updateConnection(Connection connection, TalnolorDateTime date) {
        ConnectionCallback listener = new ListenerRegistry.ForwardingListener();
        AppUtils.runOnMainThreadAndWait(listener::onFinished);
    }

    @Override
    public void failConnection(Connection connection, TalnolorDateTime date, SortablePoint node) {
        // The date and node are ignored and the call falls through to updateConnection, which only
        // signals finished.
        Log.e("NotYetImplemented", "refreshConnection(Connection, MyCalendar, DataView) not yet implemented for this ConnectionRequestService-implementation! Instead executing refreshConnection(Connection, MyCalendar).");
        updateConnection(connection, null);
    }

    @Override
    public void loadEarlier() {
        // filter is only set by ProfileLoadTask.onSuccess, so paging is a no-op until refreshAll
        // has loaded a result.
        if (filter == null) {
            return;
        }
        // Passes true, so the extension starts after the buffer's last section.
        getNotifier().submit(new ConnectionExtendTask(true));
    }

    @Override
    public void loadLater() {
        if (filter == null) {
            return;
        }
        // Passes false, so the extension works backwards from the buffer's first section.
        getNotifier().submit(new ConnectionExtendTask(false));
    }

    @Override
    public void refreshAll() {
        // buildError is non-erroneous only when scheduleResult is non-null, which
        // ProfileLoadTask.doInBackground dereferences without a check.
        if (buildError().hasError()) {
            PushUtils.notifyListener(new ActionStep(), new RequestError(RequestError.ErrorCode.P2W_FAILED, null));
        } else {
            getNotifier().submit(new ProfileLoadTask());
        }
    }

    @Override
    public void cancel() {
        // This service supports none of these three operations; every call throws.
        throw new UnsupportedOperationException("Search first connection not implemented.");
    }

    @Override
    public void notifyUpdated() {
        throw new UnsupportedOperationException("Search last connection not implemented.");
    }

    @Override
    public void showConnection(Connection connection, int offsetMin, boolean forward, int flags) {
        throw new UnsupportedOperationException("PartialSearch not implemented.");
    }

    public final void ensureFilter() {
        if (scheduleResult != null) {
            return;
        }
        // A null request skips the registry and leaves scheduleResult null.
        RequestEntry entry = request != null ? CacheRegistry.getEntry(request) : null;
        scheduleResult = entry != null ? entry.getRelationEntry() : null;
    }

    public class ProfileLoadTask extends BackgroundTask {
        public ActionStep task;

        @SuppressWarnings("all")
        public ProfileLoadTask() {
            task = new ActionStep();
        }

        @Override
        public void onStarted() {
            task.onActionStarted(task.action, filter);
        }

        @Override
        public Object doInBackground() throws Exception {
            // Runs on the background side; scheduleResult is known to be non-null because
            // refreshAll checked buildError before submitting.
            ResponseReader responseSource = new ResponseReader(scheduleResult.data);
            responseSource.complete = true;

            TripResult result = new TripResult(request, responseSource, true, helper);
            // Fills the buffer starting at the request's own time, giving the first page that the
            // extension tasks later grow.
            result.buffer.initialize(request.requestTime);

            return result;
        }

        @Override
        public void onSuccess(Object result) {
            // Publishing the result here is what enables loadEarlier and loadLater.
            filter = (TripResult) result;
            task.execute();
        }

        @Override
        public void onError(Exception ex) {
            // Any parse or build failure is reported as P2W_FAILED, whatever the exception was.
            task.onError(new RequestError(RequestError.ErrorCode.P2W_FAILED, null));
        }
    }

    /**
     * Adds sections by taking the nearest template after (or before) the buffer's edge section and
     * stepping through the templates, rolling over to the next (or previous) day when the list
     * runs out. Each candidate is kept only if buffer.reader accepts the template index for that
     * day, made relative to buffer.dayOffset.
     */
    public class ConnectionExtendTask extends BackgroundTask {
        public ActionStep task;
        public boolean forward;

        @SuppressWarnings("all")
        public ConnectionExtendTask(boolean forward) {
            this.forward = forward;
            task = new ScrollAction(forward);
        }

        @Override
        public void onStarted() {
            task.onActionStarted(task.action, filter);
        }

        @Override
        public Object doInBackground() {
            TripResult result = (TripResult) filter;
            TripBuffer buffer = result.buffer;
            TalnolorDateTime time;
            int count;
            int template;
            // Holds the day of the last examined template when extending forward; the backward
            // branch reuses it for a time of day.
            int dayCount = -1;
            int hourMin;

            if (forward) {
                // Holds the buffer's monitor while reading the edge section and swapping in the
                // new array, so code that locks the same buffer never sees the arrays half
                // replaced.
                synchronized (buffer) {
                    if (buffer.count != 0) {
                        int first;
                        if (buffer.useRawTime) {
                            time = TalnolorDateTime.ofHourMinute(buffer.sections[buffer.count - 1].getStart().getDay(), ((StopTimeEntry) buffer.sections[buffer.count - 1].getDeparture()).rawTime);
                        } else {
                            // Arrival encodedTime keeps whole days in multiples of 2400 above an
                            // HHMM part, e.g. 2530 is day 1 at 130; here it is passed unreduced.
                            time = TalnolorDateTime.ofHourMinute(buffer.sections[buffer.count - 1].getStart().getDay(), ((StopTimeEntry) buffer.sections[buffer.count - 1].getArrival()).encodedTime);
                        }
                        hourMin = time.getHourMinute();
                        count = time.daysSince1980();
                        if (buffer.useRawTime) {
                            template = -1;
                            // Takes the first template leaving strictly after the last section.
                            // With templates at 600, 900 and 1800 and a last section at 900, index
                            // 2 (1800) is chosen. A last section at 2000 matches none, so template
                            // 0 at 600 on the next day is used.
                            for (int i = 0; i < buffer.templateCount; i++) {
                                if (((StopTimeEntry) buffer.sectionTemplates[i].getDeparture()).rawTime > hourMin) {
                                    template = i;
                                    break;
                                }
                            }
                            if (template == -1) {
                                template = 0;
                                count++;
                            }
                            first = ((StopTimeEntry) buffer.sectionTemplates[template].getDeparture()).rawTime;
                        } else {
                            template = -1;
                            for (int i = 0; i < buffer.templateCount; i++) {
                                // The % 2400 drops the day overflow so only the time of day is
                                // compared against hourMin.
                                if (((StopTimeEntry) buffer.sectionTemplates[i].getArrival()).encodedTime % 2400 > hourMin) {
                                    template = i;
                                    break;
                                }
                            }
                            if (template == -1) {
                                template = 0;
                                count++;
                            }
                            first = ((StopTimeEntry) buffer.sectionTemplates[template].getArrival()).encodedTime % 2400;
                        }

                        TalnolorDateTime next = TalnolorDateTime.ofHourMinute(count, first);
                        Vector<TripSection> sections = new Vector<>();

                        if (buffer.useRawTime) {
                            int min = -1;
                            // Keeps collecting while fewer than three sections are gathered and
                            // the candidate is no more than 2880 past the edge time. It also keeps
                            // going while the next template falls on the same day and time as the
                            // one just examined, so sections sharing a departure are never split
                            // between pages.
                            while ((sections.size() < 3 && next.getMinutes() <= time.getMinutes() + 2880) || dayCount == count && min == first) {
                                // Templates the reader rejects for that day are skipped but still
                                // advance the walk, so the 2880 bound ends the loop even when few
                                // days match.
                                if (buffer.reader.accepts(buffer.sectionTemplates[template].index, count - buffer.dayOffset)) {
                                    TripSection section = new TripSection(buffer.reader, buffer.sectionTemplates[template].index, buffer.context);
                                    section.setDay(count);
                                    sections.addElement(section);
                                }

                                dayCount = count;
                                template++;
                                if (template == buffer.templateCount) {
                                    count++;
                                    template = 0;
                                }

                                min = first;
                                first = ((StopTimeEntry) buffer.sectionTemplates[template].getDeparture()).rawTime;
                                next = TalnolorDateTime.ofHourMinute(count, first);
                            }
                        } else {
                            int min = -1;
                            while ((sections.size() < 3 && next.getMinutes() <= time.getMinutes() + 2880) || (dayCount == count && min == first)) {
                                // A trip whose arrival crosses midnight belongs to an earlier
                                // start day. With encodedTime 2530 on day D, days is 1 and the
                                // section is dated and checked on D-1.
                                int days = ((StopTimeEntry) buffer.sectionTemplates[template].getArrival()).encodedTime / 2400;
                                if (buffer.reader.accepts(buffer.sectionTemplates[template].index, count - days - buffer.dayOffset)) {
                                    TripSection section = new TripSection(buffer.reader, buffer.sectionTemplates[template].index, buffer.context);
                                    section.setDay(count - days);
                                    sections.addElement(section);
                                }

                                dayCount = count;
                                template++;
                                if (template == buffer.templateCount) {
                                    count++;
                                    template = 0;
                                }

                                min = first;
                                first = ((StopTimeEntry) buffer.sectionTemplates[template].getArrival()).encodedTime % 2400;
                                next = TalnolorDateTime.ofHourMinute(count, first);
                            }
                        }

                        if (sections.size() != 0) {
                            // Old sections go in front of the new ones, so the merged array stays
                            // in time order.
                            for (int k = 0; k < buffer.sections.length; k++) {
                                sections.insertElementAt(buffer.sections[k], k);
                            }
                            // If nothing was accepted the buffer is left untouched.
                            buffer.sections = new TripSection[sections.size()];
                            sections.copyInto(buffer.sections);
                            buffer.count = buffer.sections.length;
                        }
                    }
                }
            } else {
                synchronized (buffer) {
                    // An empty buffer has no first section to page back from, so nothing is added.
                    if (buffer.count == 0) {
                        return result;
                    }
                    if (buffer.useRawTime) {
                        time = TalnolorDateTime.ofHourMinute(buffer.sections[0].getStart().getDay(), ((StopTimeEntry) buffer.sections[0].getDeparture()).rawTime);
                    } else {
                        time = TalnolorDateTime.ofHourMinute(buffer.sections[0].getStart().getDay(), ((StopTimeEntry) buffer.sections[0].getArrival()).encodedTime);
                    }

                    hourMin = time.getHourMinute();
                    count = time.daysSince1980();

                    if (buffer.useRawTime) {
                        // Searching down from the end finds the latest template strictly before
                        // the first section's time. If none is earlier, the last template of the
                        // previous day is used instead.
                        template = buffer.templateCount;
                        for (int i = buffer.templateCount - 1; i >= 0; i--) {
                            if (((StopTimeEntry) buffer.sectionTemplates[i].getDeparture()).rawTime < hourMin) {
                                template = i;
                                break;
                            }
                        }
                        if (template == buffer.templateCount) {
                            template = buffer.templateCount - 1;
                            count--;
                        }
                        // From here dayCount holds the candidate's time of day, not a day number.
                        dayCount = ((StopTimeEntry) buffer.sectionTemplates[template].getDeparture()).rawTime;
                    } else {
                        template = buffer.templateCount;
                        for (int i = buffer.templateCount - 1; i >= 0; i--) {
                            if (((StopTimeEntry) buffer.sectionTemplates[i].getArrival()).encodedTime % 2400 < hourMin) {
                                template = i;
                                break;
                            }
                        }
                        if (template == buffer.templateCount) {
                            template = buffer.templateCount - 1;
                            count--;
                        }
                        dayCount = ((StopTimeEntry) buffer.sectionTemplates[template].getArrival()).encodedTime % 2400;
                    }

                    TalnolorDateTime next = TalnolorDateTime.ofHourMinute(count, dayCount);
                    // hourMin now holds the time of the template examined just before, and min
                    // holds its day; -1 marks that nothing has been examined yet.
                    hourMin = -1;
                    Vector<TripSection> sections = new Vector<>();

                    if (buffer.useRawTime) {
                        int min = -1;
                        // Mirrors the forward loop: at most three sections, no earlier than 2880
                        // before the first section, and ties on the same day and time are taken
                        // together.
                        while ((sections.size() < 3 && next.getMinutes() >= time.getMinutes() - 2880) || (min == count && dayCount == hourMin)) {
                            if (buffer.reader.accepts(buffer.sectionTemplates[template].index, count - buffer.dayOffset)) {
                                TripSection section = new TripSection(buffer.reader, buffer.sectionTemplates[template].index, buffer.context);
                                section.setDay(count);
                                // Inserting at index 0 keeps the collected sections in ascending
                                // order while the walk moves backwards.
                                sections.insertElementAt(section, 0);
                            }

                            min = count;
                            template--;
                            if (template == -1) {
                                count--;
                                template = buffer.templateCount - 1;
                            }

                            hourMin = dayCount;
                            dayCount = ((StopTimeEntry) buffer.sectionTemplates[template].getDeparture()).rawTime;
                            next = TalnolorDateTime.ofHourMinute(count, dayCount);
                        }
                    } else {
                        int min = -1;
                        while ((sections.size() < 3 && next.getMinutes() >= time.getMinutes() - 2880) || min == count && dayCount == hourMin) {
                            int days = ((StopTimeEntry) buffer.sectionTemplates[template].getArrival()).encodedTime / 2400;
                            if (buffer.reader.accepts(buffer.sectionTemplates[template].index, count - days - buffer.dayOffset)) {
                                TripSection section = new TripSection(buffer.reader, buffer.sectionTemplates[template].index, buffer.context);
                                section.setDay(count - days);
                                sections.insertElementAt(section, 0);
                            }

                            min = count;
                            template--;
                            if (template == -1) {
                                count--;
                                template = buffer.templateCount - 1;
                            }

                            hourMin = dayCount;
                            dayCount = ((StopTimeEntry) buffer.sectionTemplates[template].getArrival()).encodedTime % 2400;
                            next = TalnolorDateTime.ofHourMinute(count, dayCount);
                        }
                    }

                    if (sections.size() != 0) {
                        TripSection[] sec = buffer.sections;
                        // The existing sections follow the new, earlier ones.
                        for (TripSection section : sec) {
                            sections.addElement(section);
                        }
                        buffer.sections = new TripSection[sections.size()];
                        sections.copyInto(buffer.sections);
                        buffer.count = buffer.sections.length;
                    }
                }
            }
            return result;
        }

        @Override
        public void onSuccess(Object result) {
            // There is no onError override here; a successful extension just runs the scroll step.
            task.execute();
        }
    }
}
