package de.talnolor.ui.draganddrop.view;

import android.content.Context;
import android.util.AttributeSet;

public class DragAndDropHistoryItemView extends android.widget.LinearLayout {
    public DragAndDropHistoryItemView(Context context) {
        super(context);
    }

    public DragAndDropHistoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
