/*
 * Rows of stop name, stay time and remove button, built all at once by setMaxVias. Three lists
 * hold the row views in parallel, so one index means the same row in each. Every other method
 * addresses a row by that index and does nothing for indexes at or past the number of rows. Before
 * setMaxVias has run, the lists are empty and all setters are ignored.
 */
package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The stops a trip should pass (or avoid): one row a stop, each with the stop's name (tap to
 * choose one), a button that removes it and, where used, the time to stay there (h:mm).
 */
public class ViaListView extends LinearLayout {
    /**
     * The same position in inputs, deleteButtons and durations belongs to one row. setMaxVias
     * fills all three in step.
     */
    private final List<TextView> inputs = new ArrayList<>();
    private final List<ImageButton> deleteButtons = new ArrayList<>();
    private final List<TextView> durations = new ArrayList<>();

    public ViaListView(Context context) {
        this(context, null);
    }

    public ViaListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Builds one row for each of at most max stops. */
    public void setMaxVias(int max) {
        // Views and lists are cleared together, so a second call replaces the rows rather than
        // adding to them. A max of 0 or less leaves none.
        removeAllViews();
        inputs.clear();
        deleteButtons.clear();
        durations.clear();
        // 8 dp of padding in pixels, used on every side of the name and stay fields.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        for (int i = 0; i < max; i++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView input = new TextView(getContext());
            input.setPadding(padding, padding, padding, padding);
            // Width 0 with weight 1 lets the name take whatever width the stay field and button
            // leave.
            row.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            TextView duration = new TextView(getContext());
            duration.setPadding(padding, padding, padding, padding);
            // Hidden until setDurationEnabled shows it for a row.
            duration.setVisibility(GONE);
            row.addView(duration, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            ImageButton delete = new ImageButton(getContext());
            delete.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            // No background, so only the close icon shows.
            delete.setBackground(null);
            // Hidden until setViaDeleteVisibility shows it.
            delete.setVisibility(GONE);
            row.addView(delete, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            inputs.add(input);
            durations.add(duration);
            deleteButtons.add(delete);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setViaInputText(int index, CharSequence text) {
        // Only the upper bound is checked. An index past the last row leaves everything unchanged.
        if (index < inputs.size()) {
            inputs.get(index).setText(text);
        }
    }

    public void setViaDeleteVisibility(int index, int visibility) {
        if (index < deleteButtons.size()) {
            deleteButtons.get(index).setVisibility(visibility);
        }
    }

    public void setViaClickListener(int index, View.OnClickListener listener) {
        if (index < inputs.size()) {
            inputs.get(index).setOnClickListener(listener);
        }
    }

    public void setViaDeleteListener(int index, View.OnClickListener listener) {
        if (index < deleteButtons.size()) {
            deleteButtons.get(index).setOnClickListener(listener);
        }
    }

    public void setDurationClickListener(int index, View.OnClickListener listener) {
        if (index < durations.size()) {
            durations.get(index).setOnClickListener(listener);
        }
    }

    /** Shows the stay field of a row that has a stop; a row without one hides it. */
    public void setDurationEnabled(int index, boolean enabled) {
        if (index < durations.size()) {
            durations.get(index).setVisibility(enabled ? VISIBLE : GONE);
        }
    }

    /** The time to stay at the stop, in minutes. */
    public void setDurationValue(int index, int minutes) {
        if (index < durations.size()) {
            // Hours and zero-padded minutes, e.g. 135 gives "2:15" and 5 gives "0:05". Locale.ROOT
            // keeps the digits ASCII.
            durations.get(index).setText(String.format(Locale.ROOT, "%d:%02d", minutes / 60, minutes % 60));
        }
    }
}
