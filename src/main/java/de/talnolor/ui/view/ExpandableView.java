package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A view with a collapsed and an expanded state; the subclass shows what each state shows.
 */
public abstract class ExpandableView extends LinearLayout {

    public ExpandableView(Context context) {
        this(context, null);
    }

    public ExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Shows the expanded (true) or the collapsed (false) state. */
    public abstract void setExpanded(boolean expanded);
}
