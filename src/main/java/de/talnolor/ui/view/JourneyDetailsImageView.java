package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class JourneyDetailsImageView extends android.widget.ImageView {
    public JourneyDetailsImageView(Context context) {
        super(context);
    }

    public JourneyDetailsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
