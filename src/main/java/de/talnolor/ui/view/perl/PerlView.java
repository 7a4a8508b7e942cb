package de.talnolor.ui.view.perl;

import android.content.Context;
import android.util.AttributeSet;

public class PerlView extends android.view.View {
    public PerlView(Context context) {
        super(context);
    }

    public PerlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
