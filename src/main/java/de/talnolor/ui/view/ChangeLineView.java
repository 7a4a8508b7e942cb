package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class ChangeLineView extends android.widget.LinearLayout {
    public ChangeLineView(Context context) {
        super(context);
    }

    public ChangeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
