package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class DynamicHeightViewPager extends androidx.viewpager.widget.ViewPager {
    public DynamicHeightViewPager(Context context) {
        super(context);
    }

    public DynamicHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
