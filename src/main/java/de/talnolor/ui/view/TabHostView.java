package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class TabHostView extends android.widget.LinearLayout {
    public TabHostView(Context context) {
        super(context);
    }

    public TabHostView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
