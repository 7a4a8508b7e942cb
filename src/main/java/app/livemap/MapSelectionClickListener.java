package app.livemap;

import android.content.DialogInterface;

import app.core.map.livemap.LiveMapController;
import app.map.overlay.LiveMapMarker;
import app.map.flyout.TrainFlyout;

import java.util.List;

public class MapSelectionClickListener implements DialogInterface.OnClickListener
{

    public final List<? extends LiveMapMarker> items;
    public final LiveMapController.SelectionHandler owner;

    public MapSelectionClickListener(LiveMapController.SelectionHandler handler, List<? extends LiveMapMarker> list)
    {
        owner = handler;
        items = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Negative values, such as dialog button ids, and indices past the list end are ignored.
        if (which >= 0 && which < items.size())
        {
            LiveMapMarker item = items.get(which);
            // The selected location is cleared before the train flyout opens. The marker key is
            // stored so the selection can be found again.
            owner.outer.mapScreen.setSelectedLocation(null);
            owner.outer.mapScreen.showFlyout(new TrainFlyout(owner.outer.mapHost, item, owner.outer.mapScreen, owner.outer.markerIconFactory, owner.outer.markerPainter), true);
            owner.outer.selectedId = LiveMapController.keyFor(owner.outer, item.markerStyle);
            owner.outer.animationThread.cancel();
        }
    }

}
