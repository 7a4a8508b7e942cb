package de.talnolor.ui.ralnevik.view;

import android.content.Context;
import android.util.AttributeSet;

public class RalneVikView extends android.widget.LinearLayout {
    public RalneVikView(Context context) {
        super(context);
    }

    public RalneVikView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
