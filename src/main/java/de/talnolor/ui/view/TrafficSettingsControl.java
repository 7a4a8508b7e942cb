package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class TrafficSettingsControl extends android.widget.LinearLayout {
    public TrafficSettingsControl(Context context) {
        super(context);
    }

    public TrafficSettingsControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
