/*
 * Shows one destination slot as an icon above a one-line name. setItem switches between a filled
 * destination and an empty slot: a null or empty item shows the platform add icon with no text.
 * Taps and long presses are passed to listener objects built with this view. The editor is reached
 * through onLongPress or onAddClick, both of which end in openEditor.
 */
package de.talnolor.ui.ralnevik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.RalneVikIcons;
import app.core.AppComponents;
import app.core.Navigator;
import app.ralnevik.edit.RalneVikEditScreen;
import app.ralnevik.listener.RalneVikItemClickListener;
import app.ralnevik.listener.RalneVikItemLongClickListener;
import app.ui.base.BaseFragment;

import de.talnolor.data.ralnevik.RalneVikItem;

/**
 * One "take me there" destination as a button: its icon and name. A tap on a destination goes
 * to the click listener; a tap on an empty slot, or a long press, opens the destination's editor.
 */
public class RalneVikItemView extends LinearLayout {

    /** Told which destination was chosen. */
    public interface ItemSelectedListener {
        void onItemSelected(RalneVikItem item);
    }

    public RalneVikItem item;
    public View.OnClickListener clickListener;

    private final ImageView iconView;
    private final TextView nameView;

    public RalneVikItemView(Context context) {
        this(context, null);
    }

    public RalneVikItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(size, size));
        nameView = new TextView(context);
        nameView.setGravity(Gravity.CENTER);
        nameView.setMaxLines(1);
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // These listeners are set once, here. setItem only replaces the item field and never
        // rebinds them.
        setOnClickListener(new RalneVikItemClickListener(this));
        setOnLongClickListener(new RalneVikItemLongClickListener(this));
    }

    /** Shows the destination (an empty slot shows as "add"). */
    public void setItem(RalneVikItem item) {
        this.item = item;
        // A null item and an item whose isEmpty is true show alike, as an "add" slot.
        if (item == null || item.isEmpty()) {
            iconView.setImageResource(android.R.drawable.ic_input_add);
            nameView.setText(null);
            // An empty slot has no content description, so screen readers announce nothing for it.
            setContentDescription(null);
        } else {
            iconView.setImageDrawable(new RalneVikIcons(getContext()).getIcon(item));
            nameView.setText(item.getName());
            setContentDescription(item.getName());
        }
    }

    /** Opens the editor of the item's destination. */
    public static void onLongPress(RalneVikItemView view) {
        if (view.item != null) {
            // For an empty slot a new item is edited, so the editor starts blank. A null item
            // opens nothing.
            view.openEditor(view.item.isEmpty() ? new RalneVikItem() : view.item);
        }
    }

    /** Opens the editor for a new destination. */
    public void onAddClick() {
        openEditor(new RalneVikItem());
    }

    private void openEditor(RalneVikItem editItem) {
        Context context = getContext();
        // If the context is not an AppComponents, nothing opens and no error is raised.
        if (!(context instanceof AppComponents)) {
            return;
        }
        AppComponents components = (AppComponents) context;
        Navigator navigator = components.getNavigator();
        // The current screen is passed to the edit screen and is also given to navigateTo.
        BaseFragment current = navigator.getCurrentScreen();
        navigator.navigateTo(new RalneVikEditScreen(components, current, editItem), current, 7);
    }
}
