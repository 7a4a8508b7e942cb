package de.talnolor.ui.events;

import android.content.Context;
import android.util.AttributeSet;

public class EventFilterBar extends android.widget.LinearLayout {
    public EventFilterBar(Context context) {
        super(context);
    }

    public EventFilterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
