package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class ProductFilterBar extends android.widget.LinearLayout {
    public ProductFilterBar(Context context) {
        super(context);
    }

    public ProductFilterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
