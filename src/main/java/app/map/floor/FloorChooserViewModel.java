package app.map.floor;

import app.push.subscription.SortablePoint;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

/**
 * View model holding the available floors and the selected floor.
 */
public class FloorChooserViewModel extends ViewModel {

    /**
     * The floors currently available for displaying.
     */
    public final MutableLiveData<List<SortablePoint>> floorsLiveData = new MutableLiveData<>();

    /**
     * The currently selected floor.
     */
    public final MutableLiveData<SortablePoint> selectedFloorLiveData = new MutableLiveData<>();
}
