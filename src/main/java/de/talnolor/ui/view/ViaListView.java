package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class ViaListView extends android.widget.LinearLayout {
    public ViaListView(Context context) {
        super(context);
    }

    public ViaListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
