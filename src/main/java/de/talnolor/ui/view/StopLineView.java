package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class StopLineView extends android.widget.LinearLayout {
    public StopLineView(Context context) {
        super(context);
    }

    public StopLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
