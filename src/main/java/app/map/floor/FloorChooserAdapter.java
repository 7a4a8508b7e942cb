package app.map.floor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import app.push.subscription.SortablePoint;

import de.talnolor.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that creates one view for each floor.
 */
public class FloorChooserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * All floors to display.
     */
    public List<SortablePoint> floors = new ArrayList<>();

    /**
     * The selected floor or null if no floor is selected.
     */
    public SortablePoint selectedFloor;

    public final OnFloorSelectedListener listener;

    public FloorChooserAdapter(OnFloorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent; the RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.haf_view_floor_chooser_bottom_sheet_entry,
                parent, false);
        CheckedTextView floorTextView = view.findViewById(de.talnolor.common.R.id.text_map_floor_chooser_entry);
        return new FloorViewHolder(floorTextView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SortablePoint floor = floors.get(position);
        FloorViewHolder floorHolder = (FloorViewHolder) holder;
        // Floors are matched by key rather than by reference, so a selected floor from another
        // list instance still shows as checked.
        boolean isSelected = selectedFloor != null && floor.toKey().equals(selectedFloor.toKey());
        OnFloorSelectedListener listener = this.listener;
        floorHolder.textView.setText(floor.name);
        floorHolder.textView.setChecked(isSelected);
        // The click lambda captures this floor and the listener at bind time.
        floorHolder.textView.setOnClickListener(view -> FloorViewHolder.onFloorClick(listener, floor, view));
    }

    @Override
    public int getItemCount() {
        return floors.size();
    }

    /**
     * ViewHolder for floor elements in floor chooser.
     */
    public static final class FloorViewHolder extends RecyclerView.ViewHolder {

        public CheckedTextView textView;

        public FloorViewHolder(CheckedTextView textView) {
            super(textView);
            this.textView = textView;
        }

        /**
         * Clicks do nothing when no listener is set.
         */
        public static void onFloorClick(OnFloorSelectedListener listener,
                                        SortablePoint floor, View clickedView) {
            if (listener != null) {
                listener.onFloorSelected(floor);
            }
        }
    }

    /**
     * Interface to notify when a floor is selected.
     */
    public interface OnFloorSelectedListener {

        /**
         * Will be called when a floor is selected by the user.
         *
         * @param floor the selected floor
         */
        void onFloorSelected(SortablePoint floor);
    }
}
