/*
 * Handles a tap on a walking-instruction row: it logs the tap, gets the points of the tapped
 * section of the flyout's connection section, and if there are any it stops map following, sends a
 * disabled map request holding those points, collapses an open flyout and sets the section's start
 * point as the map selection.
 */
package app.map.flyout;

import android.view.View;
import android.view.ViewGroup;

import app.map.api.MapOptions;
import app.util.AppUtils;

import de.talnolor.data.GeoPoint;
import de.talnolor.maps.flyout.Flyout;
import de.talnolor.tracking.Webbug;
import de.talnolor.ui.view.CustomListView;

import java.util.Arrays;

public final class QuickWalkListener implements CustomListView.OnItemClickListener
{
    public final CustomListView listView;
    public final WalkDirectionsFlyout flyoutContext;

    public QuickWalkListener(CustomListView listView, WalkDirectionsFlyout flyoutContext)
    {
        this.listView = listView;
        this.flyoutContext = flyoutContext;
    }

    @Override
    public final void onItemClick(ViewGroup parent, View view, int index)
    {
        Webbug.trackEvent("mapflyout-quickwalk-instruction-selected");

        // The tapped row index is used directly as the section index. A null result means there
        // are no points, so the tap only produces the tracking event.
        GeoPoint[] points = AppUtils.getNavigationSectionPoints(this.flyoutContext.getIvConSection(), index);
        if (points != null) {
            this.flyoutContext.getFollowHandler().stopFollowing();
            MapOptions options = new MapOptions();
            options.setEnabled(false);
            // The request gets its own array copy, so later changes to the returned array do not
            // reach it.
            options.points = Arrays.copyOf(points, points.length);
            this.flyoutContext.getMapScreen().applyMapRequest(options);
            Flyout flyout = this.flyoutContext.getMapScreen().flyout;
            // Collapsing happens only when the map screen currently holds a flyout.
            if (flyout != null) {
                flyout.collapse();
            }

            this.flyoutContext.getMapScreen().setSelectionPoint(AppUtils.getStartPoint(this.flyoutContext.getIvConSection(), index));
        }
    }
}
