/*
 * Lists calendar events that begin today or tomorrow and have a non-empty location, read from the
 * Android calendar provider and shown in a RecyclerView through a CalendarAdapter. On its first
 * resume the fragment asks for calendar permission, and CalendarRefreshListener calls loadEvents
 * once that is granted; later resumes reload directly if permission is already held. onCreateView
 * must have run before loadEvents, because loadEvents sets the adapter on recyclerView and passes
 * legendView, and both come from the inflated layout. The selection listener and mode are only
 * passed through to the adapter.
 */
package app.datetime;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.connection.details.CalendarAdapter;
import app.home.HomeSelectListener;
import app.permission.CalendarPermissionChecker;
import app.permission.PermissionRequester;
import app.ui.base.BaseFragment;
import app.ui.view.DividerItemDecoration;

import de.talnolor.common.R;
import de.talnolor.tracking.Webbug;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarSearchFragment extends BaseFragment
{
    public HomeSelectListener selectListener;
    public ViewGroup container;
    public RecyclerView recyclerView;
    /**
     * Replaced by a new list on each loadEvents call, so repeated loads never pile up duplicates.
     */
    public ArrayList<CalendarEvent> events;
    public TextView legendView;
    public int mode;
    /**
     * Set on the first resume so the permission request runs once per fragment instance; after
     * that, resumes only reload when permission is already granted.
     */
    public boolean loaded = false;

    /**
     * Holder for one event instance; its dates are built from the provider's epoch-millisecond
     * BEGIN and END values.
     */
    public static class CalendarEvent
    {
        public String title, description, location;
        public Date startDate, endDate;

        public CalendarEvent(String title, Date startDate, Date endDate, String description, String location)
        {
            this.title = title;
            this.startDate = startDate;
            this.endDate = endDate;
            this.description = description;
            this.location = location;
        }

        @NonNull
        @Override
        public String toString()
        {
            {
                return "CalendarEvent{" +
                        "eventTitle='" + title + '\'' +
                        ", startDate=" + startDate +
                        ", endDate=" + endDate +
                        ", description='" + description + '\'' +
                        ", location='" + location + '\'' +
                        '}';
            }
        }
    }

    public CalendarSearchFragment(BaseFragment parent, HomeSelectListener selectListener, int mode)
    {
        this.selectListener = selectListener;
        this.mode = mode;
        requestMenuSetup();

        // Going back pushes the given parent fragment again rather than popping this one.
        backAction = () -> pushFragment(parent);
    }

    @Override
    public boolean isMenuDisabled()
    {
        return true;
    }

    @Override
    public void setupResumedState()
    {
        super.setupResumedState();
        Webbug.trackScreen(getActivity(), "locationsearch-fromcalendar");
        CalendarPermissionChecker checker = new CalendarPermissionChecker(getContext());
        if (!loaded)
        {
            loaded = true;
            // Requests any missing calendar permissions; CalendarRefreshListener loads events only
            // if all are granted, so a denial leaves no adapter set.
            new PermissionRequester(this, checker,null, new CalendarRefreshListener(this)).checkAndRequest();
        } else if (checker.isAllGranted())
        {
            loadEvents(getContext());
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        setTitleFromResource(R.string.haf_title_conn_details);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The inflated view is kept across view recreations, so the list, its divider decoration
        // and the legend lookup are set up only once.
        if (this.container == null)
        {
            this.container = (ViewGroup) inflater.inflate(de.talnolor.android.R.layout.haf_view_calendar_recyclerview, container, false);
            this.recyclerView = this.container.findViewById(R.id.list_calendar_recyclerview);

            LinearLayoutManager linearLayoutManager = new NonScrollingLayoutManager(this, getContext());
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));

            legendView = this.container.findViewById(R.id.text_calendar_legend);
        }
        else if(this.container.getParent() != null)
        {
            ((ViewGroup) this.container.getParent()).removeView(this.container);
        }

        // A reused container was detached from its previous parent above, because Android refuses
        // to attach a view that already has a parent.
        return this.container;
    }



    public final void loadEvents(Context context)
    {
        events = new ArrayList();

        // Truncating to local midnight makes the query window start at the beginning of today.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        //  2 Tage später
        long startMillis = calendar.getTimeInMillis();
        // 172800000 ms = 2 × 24 × 60 × 60 × 1000, so the window runs from midnight at the start of
        // day D to midnight at the start of day D+2, covering today and tomorrow.
        long endMillis = startMillis + 172800000;

        // The Instances "when" URI takes the window bounds as two appended path segments, and the
        // provider returns the event instances that fall within that range.
        Uri.Builder builder = Uri.parse("content://com.android.calendar/instances/when/").buildUpon();
        ContentUris.appendId(builder, startMillis);
        ContentUris.appendId(builder, endMillis);

        ContentResolver cr = context.getContentResolver();
        // Selects only instances whose location is neither null nor empty, sorted by begin time.
        // The projection order fixes the indexes read below: 0 BEGIN, 1 END, 7 TITLE, 8
        // EVENT_LOCATION, 9 DESCRIPTION.
        Cursor eventCursor = cr.query(builder.build(), new String[]{CalendarContract.Instances.BEGIN,
                CalendarContract.Instances.END, CalendarContract.Instances.END_DAY,
                CalendarContract.Instances.END_MINUTE, CalendarContract.Instances.EVENT_ID,
                CalendarContract.Instances.START_DAY, CalendarContract.Instances.START_MINUTE,
                CalendarContract.Instances.TITLE, CalendarContract.Instances.EVENT_LOCATION,
                CalendarContract.Instances.DESCRIPTION}, CalendarContract.Instances.EVENT_LOCATION + " is not null AND " +
                CalendarContract.Instances.EVENT_LOCATION + " != \'\'", null, CalendarContract.Instances.BEGIN);

        while (eventCursor.moveToNext()) {
            Date beginDate = new Date(Long.valueOf(eventCursor.getString(0)));
            Date endDate = new Date(Long.valueOf(eventCursor.getString(1)));
            Calendar now = Calendar.getInstance();
            Calendar eventBegin = Calendar.getInstance();
            eventBegin.setTime(beginDate);
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DAY_OF_YEAR, 1);

            // An instance that overlaps the window but begins before today, such as one started
            // yesterday evening, is dropped because its begin day of year matches neither today
            // nor tomorrow.
            if (eventBegin.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) ||
                    eventBegin.get(Calendar.DAY_OF_YEAR) == tomorrow.get(Calendar.DAY_OF_YEAR))
            {
                // The constructor order puts description (column 9) before location (column 8).
                CalendarEvent event = new CalendarEvent(eventCursor.getString(7), beginDate,
                        endDate, eventCursor.getString(9), eventCursor.getString(8));
                events.add(event);
            }
        }
        eventCursor.close();

        // A new adapter replaces any earlier one on each load.
        CalendarAdapter adapter = new CalendarAdapter(getContext(), events, selectListener, mode, legendView);
        recyclerView.setAdapter(adapter);
    }


}
