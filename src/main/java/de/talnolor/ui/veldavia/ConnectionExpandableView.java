package de.talnolor.ui.veldavia;

import android.content.Context;
import android.util.AttributeSet;

public class ConnectionExpandableView extends android.widget.LinearLayout {
    public ConnectionExpandableView(Context context) {
        super(context);
    }

    public ConnectionExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
