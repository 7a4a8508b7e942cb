/*
 * Compact floor strip: a RecyclerView bound to a FloorChooserViewModel that shows its floors
 * through a MultiFloorChooserAdapter and makes itself visible only with two or more floors. A pick
 * in the strip or in the bottom-sheet dialog posts the new floor to the model and then tells every
 * FloorChosenListener. The model's LiveData updates come back in through onFloorsChanged and
 * onSelectedFloorChanged. The dialog is built on demand from an adapter callback and dismissed
 * once a floor is chosen in it.
 */
package de.talnolor.maps.floorchooser;

import android.content.Context;
import android.util.AttributeSet;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ViewUtilsKt;
import app.map.floor.FloorChooserViewModel;
import app.map.floor.FloorLayoutManager;
import app.map.floor.MultiFloorChooserAdapter;
import app.push.subscription.SortablePoint;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import de.talnolor.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A view which displays a vertical list of floors with the currently selected one highlighted.
 * It is only visible with at least two floors; a dialog with a BottomSheet (see {@link FloorChooserBottomSheetContent})
 * can be opened from it to choose among all floors.
 */
public class FloorChooserView extends RecyclerView {
    /**
     * A listener that is called when a floor was chosen.
     */
    public interface FloorChosenListener {
        void onFloorChosen(SortablePoint newFloor);
    }

    public MultiFloorChooserAdapter floorAdapter;
    public FloorChooserViewModel floorModel;
    public List<FloorChosenListener> floorChosenListeners = new ArrayList<>();
    public LifecycleOwner lifecycleOwner;
    public BottomSheetDialog floorDialog;

    public FloorChooserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The adapter gets the normal minimum row height in pixels and two callbacks: a chosen row
        // goes to onFloorSelected, and the second callback opens the dialog.
        floorAdapter = new MultiFloorChooserAdapter(getContext().getResources().getDimensionPixelSize(R.dimen.haf_minheight_normal), this::onFloorSelected, this::showFloorDialog);
        setAdapter(floorAdapter);
        FloorLayoutManager floorLayoutManager = new FloorLayoutManager(this, getContext());
        floorLayoutManager.setReverseLayout(true);
        setLayoutManager(floorLayoutManager);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs only when the height changed, and is posted so the adapter gets the new inner
        // height after the current layout pass. For example, h = 400 with 16 px top and bottom
        // padding passes 368.
        if (h != oldh) {
            post(() -> floorAdapter.setScrollPosition(h - getPaddingBottom() - getPaddingTop()));
        }
    }

    /**
     * Called to associate the view with the given {@link FloorChooserViewModel}, register LiveData listeners
     * and set floors loaded to be visualized.
     */
    public void setup(FloorChooserViewModel model, LifecycleOwner owner) {
        this.floorModel = model;
        this.lifecycleOwner = owner;

        // Unless both a model and an owner are given, nothing is registered and the view receives
        // no updates.
        if (floorModel != null && owner != null) {
            floorModel.floorsLiveData.observe(owner, this::onFloorsChanged);
            floorModel.selectedFloorLiveData.observe(lifecycleOwner, this::onSelectedFloorChanged);
        }
    }

    public void onFloorSelected(SortablePoint selectedFloor) {
        // postValue delivers the value on the main thread later, so the listeners below run before
        // onSelectedFloorChanged updates the adapter. floorModel must already be set.
        floorModel.selectedFloorLiveData.postValue(selectedFloor);
        for (FloorChosenListener listener : floorChosenListeners) {
            listener.onFloorChosen(selectedFloor);
        }
    }

    public void onFloorsChanged(List<SortablePoint> floors) {
        floorAdapter.floors = floors == null ? new ArrayList<>() : floors;
        floorAdapter.updateVisibleEntries();
        // Visibility is read from the model, not from the argument: zero or one floor hides the
        // strip, and two or more show it.
        ViewUtilsKt.setVisibleSimple(this, floorModel.floorsLiveData.getValue() != null && floorModel.floorsLiveData.getValue().size() >= 2);
    }

    public void onSelectedFloorChanged(SortablePoint newFloor) {
        floorAdapter.selectedFloor = floorModel.selectedFloorLiveData.getValue();
        floorAdapter.updateVisibleEntries();
    }

    public void onBottomSheetFloorSelected(SortablePoint newFloor) {
        // The dialog is closed and forgotten before the selection is posted, so a later
        // showFloorDialog builds a new one.
        if (floorDialog != null) {
            floorDialog.dismiss();
            floorDialog = null;
        }
        if (floorModel != null) {
            floorModel.selectedFloorLiveData.postValue(newFloor);
        }
        for (FloorChosenListener listener : floorChosenListeners) {
            listener.onFloorChosen(newFloor);
        }
    }

    public final void showFloorDialog() {
        // Opens nothing until the model holds a floor list. Each call builds a new dialog and
        // sheet, whose selection comes back through onBottomSheetFloorSelected.
        if (floorModel != null && floorModel.floorsLiveData.getValue() != null) {
            floorDialog = new BottomSheetDialog(getContext(), 0);
            FloorChooserBottomSheetContent sheetLayout = new FloorChooserBottomSheetContent(getContext());
            sheetLayout.setup(floorModel, lifecycleOwner, this::onBottomSheetFloorSelected);
            floorDialog.setContentView(sheetLayout);
            floorDialog.show();
        }
    }
}
