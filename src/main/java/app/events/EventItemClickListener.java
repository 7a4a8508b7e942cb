/*
 * Opens the details screen for a tapped events-list row. It passes the fragment's navigator and
 * its current mapScreen, which stays null until a map has been shown. The row position is unused
 * because the view itself carries the event.
 */
package app.events;

import android.view.View;
import android.view.ViewGroup;

import de.talnolor.ui.view.CustomListView;

public class EventItemClickListener implements CustomListView.OnItemClickListener {

    public final EventsFragment fragment;

    public EventItemClickListener(EventsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(ViewGroup parent, View view, int position) {
        EventDetailsFragment.onEventClick(fragment.getNavigator(), fragment.mapScreen, view);
    }
}
