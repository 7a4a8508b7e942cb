package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class FavoriteAndDistanceView extends android.widget.LinearLayout {
    public FavoriteAndDistanceView(Context context) {
        super(context);
    }

    public FavoriteAndDistanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
