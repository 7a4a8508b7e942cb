package app.map.floor;

import app.push.subscription.SortablePoint;

import h.p.r;
import h.p.z;

import java.util.List;

/**
 * View model holding the available floors and the selected floor.
 */
public class FloorChooserViewModel extends z {

    /**
     * The floors currently available for displaying.
     */
    public final r<List<SortablePoint>> floorsLiveData = new r<>();

    /**
     * The currently selected floor.
     */
    public final r<SortablePoint> selectedFloorLiveData = new r<>();
}
