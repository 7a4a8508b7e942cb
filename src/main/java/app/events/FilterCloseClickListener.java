/*
 * Closes the category filter panel when the background view behind it is clicked, leaving toggling
 * to the filter button.
 */
package app.events;

import android.view.View;

public class FilterCloseClickListener implements View.OnClickListener {

    public final EventsFragment fragment;

    public FilterCloseClickListener(EventsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.setFilterVisible(false);
    }
}
