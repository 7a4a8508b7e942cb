package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class IVNavigationLineView extends android.widget.LinearLayout {
    public IVNavigationLineView(Context context) {
        super(context);
    }

    public IVNavigationLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
