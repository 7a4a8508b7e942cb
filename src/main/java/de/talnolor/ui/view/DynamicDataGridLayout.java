package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class DynamicDataGridLayout extends android.widget.LinearLayout {
    public DynamicDataGridLayout(Context context) {
        super(context);
    }

    public DynamicDataGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
