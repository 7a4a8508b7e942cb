package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class QuickInputPanel extends android.widget.LinearLayout {
    public QuickInputPanel(Context context) {
        super(context);
    }

    public QuickInputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
