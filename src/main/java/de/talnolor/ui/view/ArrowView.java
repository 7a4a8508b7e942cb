package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class ArrowView extends android.view.View {
    public ArrowView(Context context) {
        super(context);
    }

    public ArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
