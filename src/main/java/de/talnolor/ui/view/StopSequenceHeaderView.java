package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class StopSequenceHeaderView extends android.widget.LinearLayout {
    public StopSequenceHeaderView(Context context) {
        super(context);
    }

    public StopSequenceHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
