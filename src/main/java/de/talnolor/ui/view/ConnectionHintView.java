package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class ConnectionHintView extends android.widget.LinearLayout {
    public ConnectionHintView(Context context) {
        super(context);
    }

    public ConnectionHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
