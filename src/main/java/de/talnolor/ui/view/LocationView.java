package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class LocationView extends android.widget.LinearLayout {
    public LocationView(Context context) {
        super(context);
    }

    public LocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
