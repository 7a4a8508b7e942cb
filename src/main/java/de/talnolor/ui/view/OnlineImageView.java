package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class OnlineImageView extends android.widget.ImageView {
    public OnlineImageView(Context context) {
        super(context);
    }

    public OnlineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
