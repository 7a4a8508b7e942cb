package de.talnolor.ui.news.view;

import android.content.Context;
import android.util.AttributeSet;

public class NewsItemSummaryView extends android.widget.LinearLayout {
    public NewsItemSummaryView(Context context) {
        super(context);
    }

    public NewsItemSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
