package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class DetailedSeekBar extends android.widget.LinearLayout {
    public DetailedSeekBar(Context context) {
        super(context);
    }

    public DetailedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
