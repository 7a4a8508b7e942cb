package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class ConnectionView extends android.widget.LinearLayout {
    public ConnectionView(Context context) {
        super(context);
    }

    public ConnectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
