package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class ConnectionOverviewHeaderView extends android.widget.LinearLayout {
    public ConnectionOverviewHeaderView(Context context) {
        super(context);
    }

    public ConnectionOverviewHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
