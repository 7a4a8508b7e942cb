package de.talnolor.ui.ralnevik.view;

import android.content.Context;
import android.util.AttributeSet;

public class RalneVikItemView extends android.widget.LinearLayout {
    public RalneVikItemView(Context context) {
        super(context);
    }

    public RalneVikItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
