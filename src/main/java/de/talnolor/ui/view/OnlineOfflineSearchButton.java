package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class OnlineOfflineSearchButton extends android.widget.LinearLayout {
    public OnlineOfflineSearchButton(Context context) {
        super(context);
    }

    public OnlineOfflineSearchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
