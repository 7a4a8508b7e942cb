package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class ConnectionSortOptionsLayout extends android.widget.LinearLayout {
    public ConnectionSortOptionsLayout(Context context) {
        super(context);
    }

    public ConnectionSortOptionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
