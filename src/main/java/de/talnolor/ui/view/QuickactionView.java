package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class QuickactionView extends android.widget.LinearLayout {
    public QuickactionView(Context context) {
        super(context);
    }

    public QuickactionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
