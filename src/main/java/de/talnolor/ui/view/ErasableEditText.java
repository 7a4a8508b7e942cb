package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class ErasableEditText extends android.widget.LinearLayout {
    public ErasableEditText(Context context) {
        super(context);
    }

    public ErasableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
