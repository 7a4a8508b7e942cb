package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class StopTimeView extends android.widget.TextView {
    public StopTimeView(Context context) {
        super(context);
    }

    public StopTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
