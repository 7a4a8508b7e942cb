package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class ProductSelectionView extends android.widget.LinearLayout {
    public ProductSelectionView(Context context) {
        super(context);
    }

    public ProductSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
