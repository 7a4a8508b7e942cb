package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class ConnectionHeaderView extends android.widget.LinearLayout {
    public ConnectionHeaderView(Context context) {
        super(context);
    }

    public ConnectionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
