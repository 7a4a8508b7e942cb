package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class ExpandView extends android.widget.LinearLayout {
    public ExpandView(Context context) {
        super(context);
    }

    public ExpandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
