package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class JourneyDirectionView extends android.widget.LinearLayout {
    public JourneyDirectionView(Context context) {
        super(context);
    }

    public JourneyDirectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
