package de.talnolor.ui.planner.matrix;

import android.content.Context;
import android.util.AttributeSet;

public class MatrixView extends android.view.View {
    public MatrixView(Context context) {
        super(context);
    }

    public MatrixView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
