package de.talnolor.ui.events;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import de.talnolor.common.R;
import de.talnolor.data.request.events.EventGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter of the events list: one choice for all events and one for each event group. The
 * chosen group's id is the current filter (null for all events); choosing one names it on the
 * screen's filter button and closes the filter.
 */
public class EventFilterBar extends LinearLayout {

    /** Told when the filter changed. */
    public interface OnFilterChangeListener {
        default void onFilterChanged(String filter) {
        }
    }

    /** The screen that shows the filter's choice and opens or closes the filter. */
    public interface CategorySelectListener {
        void setFilterText(String text);

        void setFilterVisible(boolean visible);
    }

    /** The id of the chosen event group, or null for all events. */
    public String currentFilter;

    private final RadioGroup choices;
    private final List<EventGroup> groups = new ArrayList<>();
    private OnFilterChangeListener onFilterChangeListener;
    private CategorySelectListener categorySelectListener;
    private boolean binding;

    public EventFilterBar(Context context) {
        this(context, null);
    }

    public EventFilterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        choices = new RadioGroup(context);
        addView(choices, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        choices.setOnCheckedChangeListener((group, checkedId) -> {
            if (!binding && checkedId >= 0) {
                select(checkedId);
            }
        });
        setEventGroups(null);
    }

    /** Offers all events and each of the groups; a chosen group that is gone falls back to all. */
    public void setEventGroups(List<EventGroup> eventGroups) {
        groups.clear();
        if (eventGroups != null) {
            groups.addAll(eventGroups);
        }
        binding = true;
        try {
            choices.removeAllViews();
            addChoice(0, getContext().getString(R.string.haf_events_filter_all));
            int checked = 0;
            for (int i = 0; i < groups.size(); i++) {
                EventGroup group = groups.get(i);
                addChoice(i + 1, group.name != null ? group.name : group.id);
                if (group.id != null && group.id.equals(currentFilter)) {
                    checked = i + 1;
                }
            }
            if (checked == 0) {
                currentFilter = null;
            }
            choices.check(checked);
        } finally {
            binding = false;
        }
    }

    public void setOnFilterChangeListener(OnFilterChangeListener listener) {
        this.onFilterChangeListener = listener;
    }

    public void setCategorySelectListener(CategorySelectListener listener) {
        this.categorySelectListener = listener;
    }

    private void addChoice(int id, String text) {
        RadioButton button = new RadioButton(getContext());
        button.setId(id);
        button.setText(text);
        choices.addView(button);
    }

    private void select(int choice) {
        EventGroup group = choice > 0 && choice <= groups.size() ? groups.get(choice - 1) : null;
        currentFilter = group != null ? group.id : null;
        if (categorySelectListener != null) {
            categorySelectListener.setFilterText(group != null ? (group.name != null ? group.name : group.id)
                    : getContext().getString(R.string.haf_events_filter_all));
            categorySelectListener.setFilterVisible(false);
        }
        if (onFilterChangeListener != null) {
            onFilterChangeListener.onFilterChanged(currentFilter);
        }
    }
}
