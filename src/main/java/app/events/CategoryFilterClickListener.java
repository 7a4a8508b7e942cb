/*
 * Toggles the events screen's category filter panel on each click. It logs a tracking event first
 * and takes the current state from the fragment's categoryFilterVisible flag.
 */
package app.events;

import android.view.View;

import de.talnolor.tracking.Webbug;

public class CategoryFilterClickListener implements View.OnClickListener {

    public final EventsFragment fragment;

    public CategoryFilterClickListener(EventsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Webbug.trackEvent("events-categorypicker-pressed");
        fragment.setFilterVisible(!fragment.categoryFilterVisible);
    }
}
