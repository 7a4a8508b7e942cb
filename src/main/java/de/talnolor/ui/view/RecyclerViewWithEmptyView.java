package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class RecyclerViewWithEmptyView extends androidx.recyclerview.widget.RecyclerView {
    public RecyclerViewWithEmptyView(Context context) {
        super(context);
    }

    public RecyclerViewWithEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
