package de.talnolor.ui.draganddrop;

import android.content.Context;
import android.util.AttributeSet;

public class DragAndDropLayout extends android.widget.FrameLayout {
    public DragAndDropLayout(Context context) {
        super(context);
    }

    public DragAndDropLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
