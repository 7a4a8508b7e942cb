package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class LoadingLineView extends android.widget.LinearLayout {
    public LoadingLineView(Context context) {
        super(context);
    }

    public LoadingLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
