package de.talnolor.ui.veldavia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The expanded part of a connection group: a vertical column that holds the group's connection
 * rows, its messages and its earlier/later buttons as the group's adapter supplies them.
 */
public class ConnectionExpandableView extends LinearLayout {

    public ConnectionExpandableView(Context context) {
        this(context, null);
    }

    public ConnectionExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
