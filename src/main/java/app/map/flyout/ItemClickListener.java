/*
 * Forwards a tap on a flyout list item to EventDetailsFragment.onEventClick with the flyout's
 * navigator, map screen and the tapped view; the position is not used.
 */
package app.map.flyout;

import android.view.View;
import android.view.ViewGroup;

import app.events.EventDetailsFragment;

import de.talnolor.ui.view.CustomListView;

public class ItemClickListener implements CustomListView.OnItemClickListener {
    public final MobilityMapLocationFlyout owner;

    public ItemClickListener(MobilityMapLocationFlyout owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(ViewGroup listView, View view, int position) {
        EventDetailsFragment.onEventClick(this.owner.components.getNavigator(), this.owner.mapScreen, view);
    }
}
