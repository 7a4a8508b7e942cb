package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class MultiStateToggleButton extends android.widget.LinearLayout {
    public MultiStateToggleButton(Context context) {
        super(context);
    }

    public MultiStateToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
