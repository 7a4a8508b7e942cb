package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class ExpandableView extends android.widget.LinearLayout {
    public ExpandableView(Context context) {
        super(context);
    }

    public ExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
