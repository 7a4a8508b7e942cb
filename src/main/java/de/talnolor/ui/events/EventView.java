package de.talnolor.ui.events;

import android.content.Context;
import android.util.AttributeSet;

public class EventView extends android.widget.LinearLayout {
    public EventView(Context context) {
        super(context);
    }

    public EventView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
