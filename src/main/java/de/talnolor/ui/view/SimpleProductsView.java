package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class SimpleProductsView extends android.widget.LinearLayout {
    public SimpleProductsView(Context context) {
        super(context);
    }

    public SimpleProductsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
