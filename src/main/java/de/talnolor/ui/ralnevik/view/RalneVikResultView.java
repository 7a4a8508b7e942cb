package de.talnolor.ui.ralnevik.view;

import android.content.Context;
import android.util.AttributeSet;

public class RalneVikResultView extends android.widget.LinearLayout {
    public RalneVikResultView(Context context) {
        super(context);
    }

    public RalneVikResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
