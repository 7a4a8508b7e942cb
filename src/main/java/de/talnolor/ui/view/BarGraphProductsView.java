package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class BarGraphProductsView extends android.view.View {
    public BarGraphProductsView(Context context) {
        super(context);
    }

    public BarGraphProductsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
