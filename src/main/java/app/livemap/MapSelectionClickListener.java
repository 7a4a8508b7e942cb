/*
 * Dialog click handler for picking one of several live-map markers. The chosen marker's vehicle
 * becomes the controller's selection, any selected location is cleared, and a TrainFlyout for that
 * marker is shown. The animation thread is then woken to pick up the new selection.
 */
package app.livemap;

import android.content.DialogInterface;

import app.core.map.livemap.LiveMapController;
import app.map.overlay.LiveMapMarker;
import app.map.flyout.TrainFlyout;

import java.util.List;

public class MapSelectionClickListener implements DialogInterface.OnClickListener
{

    public final List<? extends LiveMapMarker> items;
    public final LiveMapController owner;

    public MapSelectionClickListener(LiveMapController handler, List<? extends LiveMapMarker> list)
    {
        owner = handler;
        items = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Indices outside the list are ignored, including the negative codes a dialog passes for
        // its buttons.
        if (which >= 0 && which < items.size())
        {
            LiveMapMarker item = items.get(which);
            owner.mapScreen.setSelectedLocation(null);
            owner.mapScreen.showFlyout(new TrainFlyout(owner.mapHost, item, owner.mapScreen, owner.markerIconFactory, owner.markerPainter), true);
            owner.selectedId = LiveMapController.keyFor(item.vehicle);
            owner.animationThread.wake();
        }
    }

}
