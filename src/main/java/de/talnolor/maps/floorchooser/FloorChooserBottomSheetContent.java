/*
 * Vertical layout for the floor bottom sheet, holding a RecyclerView of floors fed by a
 * FloorChooserViewModel. setup must run first: it builds the adapter around the caller's selection
 * listener and observes both the floor list and the selected floor. Each floor-list change hands
 * the adapter a reversed copy, and each selection change copies the model's current value into it.
 * Observers are removed on detach and added back on attach.
 */
package de.talnolor.maps.floorchooser;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.map.floor.FloorChooserAdapter;
import app.map.floor.FloorChooserViewModel;
import app.push.subscription.SortablePoint;
import app.ui.view.DividerItemDecoration;

import de.talnolor.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A view which is presented in a BottomSheet to choose the floor to be displayed.
 */
public class FloorChooserBottomSheetContent extends LinearLayout {
    public RecyclerView floorList;
    public FloorChooserAdapter floorAdapter;
    public FloorChooserViewModel floorModel;
    private LifecycleOwner lifecycleOwner;
    private Observer<List<SortablePoint>> floorsObserver;
    private Observer<SortablePoint> selectedFloorObserver;

    public FloorChooserBottomSheetContent(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.haf_view_floor_chooser_bottom_sheet, this);

        floorList = findViewById(de.talnolor.common.R.id.view_map_floor_chooser_bottom_sheet_content);
        floorList.addItemDecoration(new DividerItemDecoration(getContext()));
    }

    public void setup(FloorChooserViewModel model, LifecycleOwner owner, FloorChooserAdapter.OnFloorSelectedListener floorSelectedListener) {
        floorModel = model;
        lifecycleOwner = owner;
        floorAdapter = new FloorChooserAdapter(floorSelectedListener);
        floorList.setAdapter(floorAdapter);

        // Without a model the adapter stays empty and no observers are stored, so the attach and
        // detach hooks do nothing.
        if (floorModel != null) {
            floorsObserver = this::setFloors;
            selectedFloorObserver = this::onSelectedFloorChanged;
            floorModel.floorsLiveData.observe(owner, floorsObserver);
            floorModel.selectedFloorLiveData.observe(owner, selectedFloorObserver);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (floorModel != null && floorsObserver != null) {
            // Re-adds the observers removed in onDetachedFromWindow. LiveData ignores the call
            // when the same observer is already registered with the same owner, as it is right
            // after setup.
            floorModel.floorsLiveData.observe(lifecycleOwner, floorsObserver);
            floorModel.selectedFloorLiveData.observe(lifecycleOwner, selectedFloorObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (floorModel != null && floorsObserver != null) {
            floorModel.floorsLiveData.removeObserver(floorsObserver);
            floorModel.selectedFloorLiveData.removeObserver(selectedFloorObserver);
        }
    }

    /**
     * Calls made before setup are ignored. A null list clears the adapter. Otherwise a copy is
     * reversed, so [A, B, C] is shown as [C, B, A] and the model's own list stays untouched.
     */
    public void setFloors(List<SortablePoint> floors) {
        if (floorAdapter != null) {
            if (floors == null) {
                floorAdapter.floors = new ArrayList<>();
                floorAdapter.notifyDataSetChanged();
            } else {
                List<SortablePoint> list = new ArrayList<>(floors);
                Collections.reverse(list);
                floorAdapter.floors = list;
                floorAdapter.notifyDataSetChanged();
            }
        }
    }

    public void onSelectedFloorChanged(SortablePoint selectedFloor) {
        // The argument is not used; the adapter takes the model's current value instead. Both
        // fields must already have been set by setup.
        floorAdapter.selectedFloor = floorModel.selectedFloorLiveData.getValue();
        floorAdapter.notifyDataSetChanged();
    }
}
