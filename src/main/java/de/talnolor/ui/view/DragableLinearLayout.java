package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class DragableLinearLayout extends android.widget.LinearLayout {
    public DragableLinearLayout(Context context) {
        super(context);
    }

    public DragableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
