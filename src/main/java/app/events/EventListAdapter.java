/*
 * Feeds the events list by reporting the size of events, building one EventView per RouteLeg, and
 * supplying an empty-state view whose text and progress mode callers change. EventsFragment
 * replaces events and clears eventViews together before notifying, so cached views never outlive
 * their list.
 */
package app.events;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.connection.details.ListAdapterBase;
import app.push.subscription.RouteLeg;

import de.talnolor.common.R;
import de.talnolor.ui.events.EventView;
import de.talnolor.ui.view.EmptyAdapterView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventListAdapter extends ListAdapterBase {
    public Context context;
    public EmptyAdapterView emptyView;

    public List<RouteLeg> events;

    /**
     * Caches one view per RouteLeg, keyed by the leg's equals and hashCode, so a row that is
     * requested again reuses its existing view.
     */
    public Map<RouteLeg, EventView> eventViews = new HashMap<>();


    public EventListAdapter(Context context) {
        this.context = context;
        this.emptyView = new EmptyAdapterView(context);
        emptyView.setText(context.getString(R.string.haf_no_event_found));
        emptyView.setProgressMode(false);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, which makes the list show emptyView.
        return events == null ? 0 : events.size();
    }

    @Override
    public View getEmptyView(ViewGroup parent) {
        return emptyView;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        // Expects events to be non-null here; getCount returning 0 for a null list keeps rows from
        // being requested then.
        RouteLeg routeLeg = events.get(position);
        if (eventViews.get(routeLeg) != null) {
            return eventViews.get(routeLeg);
        } else {
            EventView view = new EventView(context);
            view.setEvent(events.get(position));
            eventViews.put(routeLeg, view);
            return view;
        }
    }

    public void setEmptyText(CharSequence text) {
        // Posts to the main looper so that worker threads, such as EventLoadTask's doInBackground,
        // can change the text.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                emptyView.setText(text);
            }
        });
    }
}
