package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of buttons of which one is chosen (for example map, list and augmented reality, or the
 * map materials); each button stands for a value (its tag) and shows an icon or a text. Choosing
 * one tells the listener the value chosen.
 */
public class MultiStateToggleButton extends LinearLayout {

    /** Told the values chosen. */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(String... selectedValues);
    }

    /** Told when the map's content is shown or hidden by the toggle; optional. */
    public interface OnMapContentVisibilityChangedListener {
        default void onMapContentVisibilityChanged(boolean visible) {
        }
    }

    private final List<TextView> buttons = new ArrayList<>();
    private final List<String> tags = new ArrayList<>();
    private OnSelectionChangedListener onSelectionChangedListener;
    private OnMapContentVisibilityChangedListener onMapContentVisibilityChangedListener;
    private int selected = -1;

    public MultiStateToggleButton(Context context) {
        this(context, null);
    }

    public MultiStateToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /** Icon buttons: value tags, icons, descriptions; the first of the selected indices is chosen. */
    public void setIcons(List<String> tags, List<Integer> icons, List<String> descriptions, int[] selected) {
        int count = tags.size();
        String[] keys = tags.toArray(new String[0]);
        String[] descriptionArray = new String[count];
        int[] iconArray = new int[count];
        boolean[] selection = new boolean[count];
        for (int i = 0; i < count; i++) {
            descriptionArray[i] = i < descriptions.size() ? descriptions.get(i) : null;
            iconArray[i] = i < icons.size() && icons.get(i) != null ? icons.get(i) : 0;
        }
        if (selected != null && selected.length > 0 && selected[0] >= 0 && selected[0] < count) {
            selection[selected[0]] = true;
        }
        setElements(keys, null, descriptionArray, iconArray, selection);
    }

    /**
     * The buttons: value keys, texts (or null), descriptions for screen readers, icons (or
     * null), and which is chosen.
     */
    public void setElements(String[] keys, String[] texts, String[] descriptions, int[] icons, boolean[] selected) {
        removeAllViews();
        buttons.clear();
        tags.clear();
        this.selected = -1;
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        for (int i = 0; i < keys.length; i++) {
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setPadding(padding, padding, padding, padding);
            button.setClickable(true);
            if (texts != null && i < texts.length) {
                button.setText(texts[i]);
            }
            if (icons != null && i < icons.length && icons[i] != 0) {
                button.setCompoundDrawablesWithIntrinsicBounds(0, icons[i], 0, 0);
            }
            if (descriptions != null && i < descriptions.length) {
                button.setContentDescription(descriptions[i]);
            }
            final int index = i;
            button.setOnClickListener(v -> choose(index, true));
            buttons.add(button);
            tags.add(keys[i]);
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            if (selected != null && i < selected.length && selected[i] && this.selected < 0) {
                this.selected = i;
            }
        }
        applySelection();
    }

    /** Chooses the button at the position, without telling the listener. */
    public void setValue(int index) {
        choose(index, false);
    }

    /** Chooses the button of the value, without telling the listener. */
    public void setValueByTag(String tag) {
        choose(tags.indexOf(tag), false);
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.onSelectionChangedListener = listener;
    }

    public void setOnMapContentVisibilityChangedListener(OnMapContentVisibilityChangedListener listener) {
        this.onMapContentVisibilityChangedListener = listener;
    }

    private void choose(int index, boolean fromUser) {
        if (index < 0 || index >= buttons.size()) {
            return;
        }
        boolean changed = index != selected;
        selected = index;
        applySelection();
        if (fromUser && changed && onSelectionChangedListener != null) {
            onSelectionChangedListener.onSelectionChanged(tags.get(index));
        }
    }

    private void applySelection() {
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setSelected(i == selected);
            buttons.get(i).setAlpha(i == selected ? 1f : 0.6f);
        }
    }
}
