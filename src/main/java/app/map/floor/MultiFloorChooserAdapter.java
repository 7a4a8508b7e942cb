/*
 * Shows a window of floors in a RecyclerView, capped by a visible count, and puts a "more" row at
 * position 0 when the floors do not all fit. setScrollPosition and updateVisibleEntries rebuild
 * visibleFloors from floors, selectedFloor and getVisibleCount, then call notifyDataSetChanged.
 * getItemCount, getItemViewType and onBindViewHolder read the same count to map adapter positions
 * onto visibleFloors. Assigning floors or selectedFloor directly does not rebuild the window, so
 * updateVisibleEntries has to run afterwards.
 */
package app.map.floor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AppConfig;
import app.push.subscription.SortablePoint;

import de.talnolor.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that creates one view for each visible floor and a "more" entry if not all floors fit.
 */
public class MultiFloorChooserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The maximum amount of entries displayed in the floor chooser
     * before the "more" button is shown.
     */
    public int maxEntries = AppConfig.instance.preferences.getInt("FLOOR_CHOOSER_MAX_ENTRY_COUNT", 4);
    /**
     * Scroll distance per visible row; getVisibleCount divides scrollPosition by it, so it must
     * not be zero once scrollPosition is positive.
     */
    public final int stepSize;


    public final OnFloorClickListener listener;
    public final OnMoreClickListener moreListener;
    /**
     * All floors to display.
     */
    public List<SortablePoint> floors = new ArrayList<>();
    /**
     * The floors currently shown, in the same order as floors; only updateVisibleEntries and
     * fillWithoutSelection fill it.
     */
    public List<SortablePoint> visibleFloors = new ArrayList<>();
    /**
     * Raw scroll offset set through setScrollPosition; zero or a negative value means the full
     * maxEntries rows are allowed.
     */
    public int scrollPosition;

    /**
     * The selected floor or null if no floor is selected.
     */
    public SortablePoint selectedFloor;

    public MultiFloorChooserAdapter(int stepSize, OnFloorClickListener listener, OnMoreClickListener moreListener) {
        this.listener = listener;
        this.moreListener = moreListener;
        this.stepSize = stepSize;
    }

    /**
     * Row count from scrollPosition divided by stepSize with integer division, capped at
     * maxEntries. With stepSize 50 and maxEntries 4, scrollPosition 120 gives 2, 30 gives 0, 500
     * gives 10 and so falls back to 4, and 0 gives 4.
     */
    public final int getVisibleCount() {
        if (scrollPosition > 0) {
            int tempValue = scrollPosition / stepSize;
            if (tempValue <= maxEntries) {
                return tempValue;
            }
        }
        return maxEntries;
    }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
        updateVisibleEntries();
    }

    /**
     * Rebuilds visibleFloors in one of three ways: all floors when they fit; the first floors when
     * nothing is selected or the selection is not in floors; otherwise a contiguous window around
     * the selection. In the last two cases one row is left for the more entry, so visibleFloors
     * holds getVisibleCount() - 1 floors.
     */
    public final void updateVisibleEntries() {
        visibleFloors.clear();
        // Everything fits, so no more row is needed and the min below equals floors.size().
        if (floors.size() <= getVisibleCount()) {
            for (int i = 0; i < Math.min(floors.size(), getVisibleCount()); i++) {
                visibleFloors.add(floors.get(i));
            }
            notifyDataSetChanged();
            return;
        }
        if (selectedFloor == null) {
            fillWithoutSelection();
            return;
        }
        // Matches by toKey() rather than by reference; the first matching index wins, and -1 means
        // the selection is not in floors.
        int selectedPosition = -1;
        if (selectedFloor != null) {
            for (int i = 0; i < floors.size(); i++) {
                if (selectedFloor.toKey().equals(floors.get(i).toKey())) {
                    selectedPosition = i;
                    break;
                }
            }
        }
        // one entry is taken by the "more" button and one by the selected floor
        int numberOfNeighbors = getVisibleCount() - 2;

        if (selectedPosition != -1) {
            boolean isBottomReached = false;
            boolean isTopReached = false;
            int decrease = 0;
            int increase = 0;
            // Grows the window one floor at a time: increase counts floors taken below the
            // selected index, decrease counts floors taken above it. Growth starts upward, then
            // alternates, and once one end of floors is hit it continues on the other side.
            // Example with 10 floors, 4 rows and the selection at 5: two neighbours give decrease
            // 1 and increase 1, so the window is 4, 5, 6. With the selection at 0 the lower end is
            // hit at once, giving 0, 1, 2.
            while (numberOfNeighbors > 0) {
                if ((decrease > increase || isTopReached) && !isBottomReached) {
                    if (selectedPosition - increase <= 0) {
                        isBottomReached = true;
                    } else {
                        increase++;
                        numberOfNeighbors--;
                    }
                } else {
                    if (selectedPosition + decrease + 1 >= floors.size()) {
                        isTopReached = true;
                    } else {
                        decrease++;
                        numberOfNeighbors--;
                    }
                }
                if (isTopReached && isBottomReached) {
                    break;
                }
            }
            // First index of the window; since floors outnumber the rows here, the neighbour
            // budget runs out before both ends are hit, so copying getVisibleCount() - 1 floors
            // from this index stays inside floors.
            int startPosition = selectedPosition - increase;

            for (int i = 0; i < Math.min(getVisibleCount() - 1, floors.size()); i++) {
                visibleFloors.add(floors.get(startPosition++));
            }
            notifyDataSetChanged();
        } else {
            fillWithoutSelection();
        }
    }

    /**
     * Takes the first getVisibleCount() - 1 floors, leaving a row for the more entry. It appends
     * without clearing, so the caller clears visibleFloors first, as updateVisibleEntries does.
     */
    public final void fillWithoutSelection() {
        for (int i = 0;i < getVisibleCount() - 1; i++) {
            visibleFloors.add(floors.get(i));
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // View types match getItemViewType: 0 is a floor row, 1 is the more row.
        switch (viewType) {
            case 0:
                View floorView = inflater.inflate(de.talnolor.android.R.layout.haf_view_floor_chooser_entry, parent, false);
                CheckedTextView floorText = floorView.findViewById(R.id.text_map_floor_chooser_entry);
                return new FloorEntryViewHolder(floorText);
            case 1:
                View moreView = inflater.inflate(de.talnolor.android.R.layout.haf_view_floor_chooser_more_entry, parent, false);
                TextView moreText = moreView.findViewById(R.id.text_map_floor_chooser_entry);
                return new MoreViewHolder(moreText);
            default:
                throw new RuntimeException("Can't create ViewHolder for unknown view type.");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MoreViewHolder) {
            MoreViewHolder moreHolder = (MoreViewHolder) holder;
            OnMoreClickListener moreListener = this.moreListener;
            // The more row has no floor data to bind; only its click handler is set.
            moreHolder.textView.setOnClickListener(view -> MoreViewHolder.onMoreClick(moreListener, view));
        } else if (holder instanceof FloorEntryViewHolder) {
            // When a more row exists it occupies position 0, so floor rows shift by one. Example:
            // 4 rows with 3 visible floors maps position 1 to visibleFloors index 0; when all
            // floors fit the sizes match and no shift is applied.
            int correctedPosition = visibleFloors.size() == getItemCount() ? position : position - 1;
            final SortablePoint floor = visibleFloors.get(correctedPosition);
            FloorEntryViewHolder floorHolder = (FloorEntryViewHolder) holder;
            // Checked state uses toKey() equality, the same test updateVisibleEntries uses to find
            // the selection.
            boolean isSelected = selectedFloor != null && floor.toKey().equals(selectedFloor.toKey());
            OnFloorClickListener listener = this.listener;
            floorHolder.textView.setText(floor.name);
            floorHolder.textView.setChecked(isSelected);
            floorHolder.textView.setOnClickListener(
                    view -> FloorEntryViewHolder.onFloorEntryClick(listener, floor, view));
        }
    }

    @Override
    public int getItemCount() {
        // After updateVisibleEntries with a visible count of at least one, this is
        // visibleFloors.size() + 1 when a more row is shown and visibleFloors.size() when
        // everything fits.
        return Math.min(floors.size(), getVisibleCount());
    }

    @Override
    public int getItemViewType(int position) {
        // The more row appears only when floors overflow the visible count, and then always at
        // position 0.
        if (floors.size() > getVisibleCount() && position == 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Interface to notify when a floor is selected.
     */
    public interface OnFloorClickListener {

        /**
         * Will be called when a floor is selected by the user.
         *
         * @param floor the selected floor
         */
        void onFloorSelected(SortablePoint floor);
    }

    public interface OnMoreClickListener {

        void onMoreClicked();
    }


    /**
     * ViewHolder for floor elements in floor chooser.
     */
    public static final class FloorEntryViewHolder extends RecyclerView.ViewHolder {

        public CheckedTextView textView;

        public FloorEntryViewHolder(CheckedTextView textView) {
            super(textView);
            this.textView = textView;
        }

        /**
         * Does nothing when no listener was given.
         */
        public static void onFloorEntryClick(OnFloorClickListener listener,
                                             SortablePoint floor, View clickedView) {
            if (listener != null) {
                listener.onFloorSelected(floor);
            }
        }
    }

    public static final class MoreViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public MoreViewHolder(TextView textView) {
            super(textView);
            this.textView = textView;
        }

        public static void onMoreClick(OnMoreClickListener listener, View view) {
            if (listener != null) {
                listener.onMoreClicked();
            }
        }
    }
}
