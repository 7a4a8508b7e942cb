package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class ComplexToggleButton extends android.widget.LinearLayout {
    public ComplexToggleButton(Context context) {
        super(context);
    }

    public ComplexToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
